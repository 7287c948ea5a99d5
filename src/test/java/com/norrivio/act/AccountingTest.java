/*
 * Robolectric tests drive the accounting screens by view id and check results in three places: the
 * rows the adapters draw, the SQLite tables read back with raw SQL, and, for uploads, the server
 * at backend.url. Each test first sets the clock with today() so that Tool's dates are known, then
 * seeds rows through SQ and the alls table. It starts screens with App.start and follows the
 * intents they send with opened() or next(). Work done on worker threads is awaited with
 * waitUntil, or by joining the new threads, before the database is read.
 */
package com.norrivio.act;

import static com.norrivio.act.App.click;
import static com.norrivio.act.App.next;
import static com.norrivio.act.App.opened;
import static com.norrivio.act.App.start;
import static com.norrivio.act.App.text;
import static com.norrivio.act.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.SQ;
import me.account.work.SQL;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Accounting: the month overview Main, an expense (Account), income (Account_get) and the monthly Bill. */
@RunWith(RobolectricTestRunner.class)
public class AccountingTest {
	/**
	 * These statements are handed to SQL so the tests open the alls and income tables the screens
	 * use; they also list those tables' columns.
	 */
	private static final String ALLS = "create table  alls(id INTEGER PRIMARY KEY AUTOINCREMENT,total TEXT,out TEXT,lost TEXT,month int,year int)";
	private static final String INCOME = "create table  income(id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,mon TEXT,alls TEXT,empty int,time TEXT)";

	/** Sets the fake clock (an instant well inside the day) and checks that the app sees that day. */
	private static void today(String instant, String day) {
		// setCurrentTimeMillis returns false when the clock can't be set, which would make every
		// date check meaningless. The second assert shows the day the app sees, which need not be
		// the UTC date: 2025-09-30T17:00Z reads as 2025-10-01.
		assertTrue(SystemClock.setCurrentTimeMillis(Instant.parse(instant).toEpochMilli()));
		assertEquals(day, Tool.getTime());
	}

	private static SQ account() {
		return new SQ("account", RuntimeEnvironment.getApplication());
	}

	/**
	 * A null create reads the account table through SQ; otherwise the statement chooses the SQL
	 * database. Each row is its columns joined by single spaces, and String.join writes an SQL
	 * NULL as the word null.
	 */
	private static List<String> query(String create, String sql) {
		Cursor c = (create == null ? account().mDH : new SQL(create, RuntimeEnvironment.getApplication()).mDH)
				.rawQuery(sql, null);
		List<String> out = new ArrayList<>();
		while (c.moveToNext()) {
			List<String> cols = new ArrayList<>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				cols.add(c.getString(i));
			}
			out.add(String.join(" ", cols));
		}
		c.close();
		return out;
	}

	/**
	 * Writes one budget row for Tool's current month and year, so call it after today(). Month and
	 * year go in as strings, and SQLite's int columns convert them.
	 */
	private static void budget(String total, String out, String lost) {
		ContentValues v = new ContentValues();
		v.put("total", total);
		v.put("out", out);
		v.put("lost", lost);
		v.put("month", Tool.getMonth() + "");
		v.put("year", Tool.getYear() + "");
		new SQL(ALLS, RuntimeEnvironment.getApplication()).mDH.insert("alls", null, v);
	}

	private static String rowText(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows of a list as the user reads them: the texts of the given views. */
	private static List<String> rows(Activity a, int list, int... ids) {
		ListView lv = (ListView) a.findViewById(list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			List<String> t = new ArrayList<>();
			for (int id : ids) {
				t.add(rowText(row, id));
			}
			out.add(String.join("|", t));
		}
		return out;
	}

	private static List<String> mainRows(Main main) {
		return rows(main, R.id.listView1, R.id.out, R.id.get, R.id.back);
	}

	/** Main's budget panel opened: total, spent, remaining. */
	private static String panel(Main main) {
		click(main, R.id.imageView3);
		return text(main, R.id.editText1) + " " + text(main, R.id.TextView07) + " " + text(main, R.id.textView2);
	}

	/** Main's 记一笔 opens Account for today's row. */
	private static Account record() {
		Main main = start(Main.class);
		click(main, R.id.adds);
		// Relies on today's row existing. Main adds it on start, and its 记一笔 intent carries that
		// row's id, so Account opens on today's entry.
		return start(Account.class, opened(main, Account.class));
	}

	private static void pick(Activity a, int list, int... positions) {
		ListView lv = (ListView) a.findViewById(list);
		for (int p : positions) {
			lv.performItemClick(null, p, p);
		}
	}

	/** Presses keys of the keypad that 账单结算 has shown. */
	private static void keys(Activity a, int... ids) {
		// The keypad is child 0 of the ac_jsj container. Every test calls keys() only after
		// clicking adds.
		View pad = ((ViewGroup) a.findViewById(R.id.ac_jsj)).getChildAt(0);
		for (int id : ids) {
			assertTrue(pad.findViewById(id).performClick());
		}
	}

	private static String amount(Activity a) {
		return text(a, R.id.editText2);
	}

	@Test
	public void mainAddsTheMissingDaysListsTheMonthAndSetsTheBudget() {
		today("2025-09-05T03:00:00Z", "2025-09-05");
		// The last row is 09-02 and today is 09-05, so Main must add 09-03, 09-04 and 09-05,
		// giving four rows in date order.
		account().insert("0", "8", "8.0", "1", "0", "0", "2025-09-02");
		budget("0", "8.0", "-8.0");
		// Main is started twice, yet the check below still finds one row per day, so a second
		// start adds no duplicates.
		start(Main.class);
		Main main = start(Main.class);
		assertEquals(Arrays.asList("2025-09-02", "2025-09-03", "2025-09-04", "2025-09-05"),
				query(null, "select time from account order by time"));
		assertEquals(Arrays.asList("2025-09-05| ￥0|无记录", "2025-09-04| ￥0|无记录", "2025-09-03| ￥0|无记录",
				"2025-09-02| ￥8.0|查  看"), mainRows(main));
		// The badge shows the three days just added, and the same count is written to
		// Account/mark.ac.
		assertEquals("3", text(main, R.id.add));
		assertEquals(View.VISIBLE, main.findViewById(R.id.add).getVisibility());
		assertEquals("3", new DFILE().load("Account/mark.ac"));

		// A budget of 0 with 8.0 spent shows -8.0 remaining. After 1000 is saved as the total, the
		// remaining amount becomes 1000 - 8.0 = 992.0 in both the table and a fresh Main.
		assertEquals("0 8.0 -8.0", panel(main));
		TextView repeat = (TextView) main.findViewById(R.id.textView1);
		EditText total = (EditText) main.findViewById(R.id.editText1);
		// The button switches between 重新设置 and 确认保存. Saving with an empty total shows a toast and
		// stays in edit mode without writing anything.
		repeat.performClick();
		assertEquals("确认保存", repeat.getText().toString());
		total.setText("");
		repeat.performClick();
		assertEquals("请输入预算金额", ShadowToast.getTextOfLatestToast());
		assertEquals("确认保存", repeat.getText().toString());
		total.setText("1000");
		repeat.performClick();
		assertEquals("重新设置", repeat.getText().toString());
		assertEquals(Arrays.asList("1000 8.0 992.0"), query(ALLS, "select total,out,lost from alls"));
		assertEquals("1000 8.0 992.0", panel(start(Main.class)));

		click(main, R.id.adds);
		Intent intent = opened(main, Account.class);
		assertEquals("bill", intent.getStringExtra("from"));
		// mons is empty because today's row has no amount yet, and type "0" is the row's default.
		assertEquals(query(null, "select id from account where time='2025-09-05'").get(0), intent.getStringExtra("id"));
		assertEquals("", intent.getStringExtra("mons"));
		assertEquals("0", intent.getStringExtra("type"));
		main = start(Main.class);
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 3, 3);
		assertEquals(Bill.class.getName(), next(main));
		main = start(Main.class);
		ListView days = (ListView) main.findViewById(R.id.listView1);
		click(main, R.id.LinearLayout04);
		assertEquals(Plan.class.getName(), next(main));
		// the rows are drawn until the screen is gone, so their picture is still whole
		ImageView face = (ImageView) days.getAdapter().getView(0, null, days).findViewById(R.id.imageView1);
		assertFalse(((BitmapDrawable) face.getDrawable()).getBitmap().isRecycled());
		main = start(Main.class);
		click(main, R.id.LinearLayout05);
		assertEquals(Live.class.getName(), next(main));
	}

	@Test
	public void mainFillsTheDaysBackAcrossNewYearAndAfterALongAbsence() {
		today("2026-01-02T03:00:00Z", "2026-01-02");
		// The last row is 2025-12-20 and today is 2026-01-02. Filling must cross the year: 11
		// December days plus 2 January days plus the seed row give 14 distinct rows, with 12-31 at
		// index 11.
		account().insert("0", "", "0", "0", "0", "0", "2025-12-20");
		Main main = start(Main.class);
		List<String> days = query(null, "select time from account order by tms");
		assertEquals(14, days.size());
		assertEquals(14, new HashSet<>(days).size());
		assertEquals(Arrays.asList("2025-12-20", "2025-12-31", "2026-01-01", "2026-01-02"),
				Arrays.asList(days.get(0), days.get(11), days.get(12), days.get(13)));
		// Only two rows show because Main lists the current month alone. The badge reads 2,
		// matching those rows, not the 13 days added.
		assertEquals(Arrays.asList("2026-01-02| ￥0|无记录", "2026-01-01| ￥0|无记录"), mainRows(main));
		assertEquals("2", text(main, R.id.add));

		// Two months later Main adds January 3 to 31 (29 days), February's 28 days and March 1 and
		// 2. The 14 rows before put 01-31 at 14 + 28 = 42, 02-28 at 70 and 03-02 at 72.
		today("2026-03-02T03:00:00Z", "2026-03-02");
		main = start(Main.class);
		days = query(null, "select time from account order by tms");
		assertEquals(14 + 29 + 28 + 2, new HashSet<>(days).size());
		assertEquals(Arrays.asList("2026-01-31", "2026-02-28", "2026-03-02"),
				Arrays.asList(days.get(42), days.get(70), days.get(72)));
		assertEquals(Arrays.asList("2026-03-02| ￥0|无记录", "2026-03-01| ￥0|无记录"), mainRows(main));
	}

	@Test
	public void aLateEveningOnAMonthsLastDayIsTheNextMonthsFirstDay() {
		// 17:00 UTC on 09-30 is already 10-01 to Tool.getTime, so the only row Main adds is dated
		// in October.
		today("2025-09-30T17:00:00Z", "2025-10-01");
		start(Main.class);
		assertEquals(Arrays.asList("2025-10-01"), query(null, "select time from account"));
		// setTimes reads a yyyyMMddHHmmss string and keeps month-day and hour:minute.
		assertEquals("08-20 09:30", Tool.setTimes("20250820093000"));
	}

	@Test
	public void accountSavesTheExpenseAndSendsItOnceThenAsAnUpdate() throws Exception {
		// Waits until the server at backend.url accepts connections, because this test registers a
		// user there and reads the uploaded bills back.
		App.backend();
		today("2025-09-05T03:00:00Z", "2025-09-05");
		String phone = "13905000051";
		new Posts().zhuce(phone, "pw51", "pw51");
		new DFILE().MK();
		Tool.saveName(phone);
		Tool.savePass("pw51");
		budget("100", "0", "100");
		// known is the bill count before this test's upload, so the +1 checks hold even when the
		// server already has bills for this phone.
		int known = new JSONArray(new Posts().LookACT(phone, "pw51", "2025-09")).length();

		Account a = record();
		// Category 1 lists 话费充值 first. Picking its items 0 and 1 adds two icons next to the add
		// button.
		pick(a, R.id.listView1, 1);
		assertEquals("话费充值", rows(a, R.id.listView2, R.id.textView1).get(0));
		pick(a, R.id.listView2, 0, 1);
		ViewGroup icons = (ViewGroup) a.findViewById(R.id.ims);
		assertEquals(3, icons.getChildCount()); // two icons and the add button
		// op_del switches into delete mode (label 确认修改). Clicking the view with id 2000 removes
		// one icon, and a second op_del leaves delete mode with one icon and the add button.
		click(a, R.id.op_del);
		assertEquals("确认修改", text(a, R.id.op_del));
		assertTrue(a.findViewById(2000).performClick());
		click(a, R.id.op_del);
		assertEquals(2, icons.getChildCount());
		click(a, R.id.adds);
		// Keys 1 2 . 5 + 3 build the expression 12.5+3. Saving stores it as mon, its value 15.5 as
		// alls, and 1 in empty.
		keys(a, R.id.num_1, R.id.num_2, R.id.op_dian, R.id.num_5, R.id.op_ad, R.id.num_3);
		assertEquals("12.5+3", amount(a));
		click(a, R.id.op_del);
		assertEquals(Main.class.getName(), next(a));
		assertEquals(Arrays.asList(R.drawable.ac_fei_2 + " 12.5+3 15.5 1"),
				query(null, "select type,mon,alls,empty from account where time='2025-09-05'"));
		// Spent is written with two decimals, 15.50, and remaining is 100 - 15.50 = 84.50.
		assertEquals(Arrays.asList("100 15.50 84.50"), query(ALLS, "select total,out,lost from alls"));
		// The upload runs on a worker thread; waitUntil keeps idling the main looper until isIn
		// reads 1.
		waitUntil(() -> query(null, "select isIn from account where time='2025-09-05'").get(0).equals("1"));
		assertFalse(account().isIN("999999"));
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		JSONArray bills = new JSONArray(new Posts().LookACT(phone, "pw51", "2025-09"));
		assertEquals(known + 1, bills.length());
		JSONObject bill = bills.getJSONObject(known);
		assertEquals(R.drawable.ac_fei_2 + " 12.5+3 2025-09-05",
				bill.getString("category") + " " + bill.getString("sum") + " " + bill.getString("date"));

		Main main = start(Main.class);
		assertEquals("2025-09-05| ￥15.5|查  看", mainRows(main).get(0));
		assertEquals("100 15.50 84.50", panel(main));

		// A second edit starts from 15.5, and +2 makes 12.5+3+2 = 17.5. The save's worker thread
		// is found by comparing thread sets before and after the click, then joined so that the
		// table and server can be read.
		a = record();
		assertEquals("15.5", amount(a));
		click(a, R.id.adds);
		keys(a, R.id.op_ad, R.id.num_2);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		click(a, R.id.op_del);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) {
				t.join(15000);
			}
		}
		assertEquals(Arrays.asList("12.5+3+2 17.5"), query(null, "select mon,alls from account where time='2025-09-05'"));
		bills = new JSONArray(new Posts().LookACT(phone, "pw51", "2025-09"));
		assertEquals(known + 1, bills.length()); // /UpdateAccounts (refused for its id "bid"), not a second /KeepAccounts
		a = record();
		click(a, R.id.bk);
		assertEquals(Main.class.getName(), next(a));
	}

	@Test
	public void keypadTermsFollowPlusDotAndDelete() {
		// The field shows 0 before any key, and a leading + is ignored, so + 1 2 . 5 gives 12.5.
		today("2025-09-05T03:00:00Z", "2025-09-05");
		Account a = record();
		click(a, R.id.adds);
		assertEquals("0", amount(a));
		keys(a, R.id.op_ad, R.id.num_1, R.id.num_2, R.id.op_dian, R.id.num_5);
		assertEquals("12.5", amount(a));
		keys(a, R.id.op_del);
		// Delete drops one character and leaves the trailing dot. After 12. becomes 12 and then
		// 12.7, a second dot in the same term is ignored.
		assertEquals("12.", amount(a));
		keys(a, R.id.op_del, R.id.op_dian, R.id.num_7, R.id.op_dian);
		assertEquals("12.7", amount(a));
		// A second + in a row is ignored, and deleting 3 and then + brings the field back to 12.7.
		keys(a, R.id.op_ad, R.id.op_ad, R.id.num_3);
		assertEquals("12.7+3", amount(a));
		keys(a, R.id.op_del, R.id.op_del);
		assertEquals("12.7", amount(a));
		keys(a, R.id.op_ad, R.id.num_3);
		// After saving, the field shows expression and result as 12.7+3=15.7, while the table
		// keeps them in separate columns.
		click(a, R.id.op_del);
		assertEquals("12.7+3=15.7", amount(a));
		assertEquals(Arrays.asList("12.7+3 15.7"), query(null, "select mon,alls from account where time='2025-09-05'"));
	}

	@Test
	public void keypadGoesOnInALoadedAmountAndKeepsFractionZeros() {
		today("2025-09-05T03:00:00Z", "2025-09-05");
		// A saved 12 loads as the expression, and typing continues the same term: 3 . 0 5 makes
		// 123.05 and keeps the zero after the dot.
		account().insert("0", "12", "12.0", "1", "0", "0", "2025-09-05");
		budget("124", "12.00", "112.00");
		Account a = record();
		click(a, R.id.adds);
		assertEquals("12", amount(a));
		keys(a, R.id.num_3, R.id.op_dian, R.id.num_0, R.id.num_5);
		assertEquals("123.05", amount(a));
		// + followed by delete removes the plus, so 7 extends 123.05 to 123.057.
		keys(a, R.id.op_ad, R.id.op_del, R.id.num_7);
		assertEquals("123.057", amount(a));
		click(a, R.id.op_del);
		assertEquals(Arrays.asList("123.057 123.057"), query(null, "select mon,alls from account where time='2025-09-05'"));
		// Spent becomes 123.06, not 12.00 + 123.057, because the day's old 12 is replaced rather
		// than added to. Remaining is 124 - 123.06 = 0.94.
		assertEquals(Arrays.asList("124 123.06 0.94"), query(ALLS, "select total,out,lost from alls"));
	}

	@Test
	public void incomeKeepsFractionZerosAndIsAddedOnceToTotalAndRemainder() {
		today("2025-09-05T03:00:00Z", "2025-09-05");
		Account a = record();
		click(a, R.id.get);
		Account_get g = start(Account_get.class, opened(a, Account_get.class));
		click(g, R.id.adds);
		// 1 0 . 0 + del 5 gives 10.05. With no budget row yet, the income creates one with total
		// 10.05, out 0 and remaining 10.05.
		keys(g, R.id.num_1, R.id.num_0, R.id.op_dian, R.id.num_0, R.id.op_ad, R.id.op_del, R.id.num_5);
		assertEquals("10.05", amount(g));
		click(g, R.id.op_del);
		assertEquals(Arrays.asList("10.05 10.05"), query(INCOME, "select mon,alls from income"));
		assertEquals(Arrays.asList("10.05 0 10.05"), query(ALLS, "select total,out,lost from alls"));
	}

	@Test
	public void incomeIsStoredAndAddedToTheMonthsTotal() {
		today("2025-09-05T03:00:00Z", "2025-09-05");
		budget("100", "15.50", "84.50");
		Account a = record();
		click(a, R.id.get);
		Account_get g = start(Account_get.class, opened(a, Account_get.class));
		assertEquals(Arrays.asList("父母转账", "兼职赚取", "与友借用", "其他获取"), rows(g, R.id.listView2, R.id.textView1));
		// Account_get's category list has four fixed rows. Picking 0 and 1 stores both icon ids
		// joined by a comma in type.
		pick(g, R.id.listView2, 0, 1);
		click(g, R.id.adds);
		keys(g, R.id.num_5, R.id.num_0);
		assertEquals("50", amount(g));
		click(g, R.id.op_del);
		assertEquals("亲，你的获取金额小E君已纳入生活费总额", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(), next(g));
		assertEquals(Arrays.asList(R.drawable.ac_get_1 + "," + R.drawable.ac_get_2 + " 50 50.0"),
				query(INCOME, "select type,mon,alls from income"));
		// An income of 50 raises total 100 to 150.0 and remaining 84.50 to 134.5, while out stays
		// 15.50 as stored.
		assertEquals(Arrays.asList("150.0 15.50 134.5"), query(ALLS, "select total,out,lost from alls"));
		assertEquals("150.0 15.50 134.5", panel(start(Main.class)));
	}

	@Test
	public void billListsTheMonthPicksMonthsAndOpensADay() {
		today("2025-09-05T03:00:00Z", "2025-09-05");
		// Two August rows and one September row are seeded. The budget row exists only for
		// September, so August's summary shows 0 0 0.
		account().insert("0", "7", "7.0", "1", "0", "0", "2025-08-20");
		account().insert("0", "3", "3.0", "1", "0", "0", "2025-08-05");
		account().insert(R.drawable.ac_food_1 + "", "12.5+3", "15.5", "1", "0", "0", "2025-09-03");
		budget("100", "15.50", "84.50");
		Main main = start(Main.class);
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Bill b = start(Bill.class, opened(main, Bill.class));
		assertEquals("2025年9月账单", text(b, R.id.out));
		// Current-month rows are named 今日, 昨日 and 前天 relative to 09-05; other months show the day
		// number, such as 20 and 05. The sum appears only on days that have a record.
		assertEquals(Arrays.asList("今日|", "昨日|", "前天|12.5+3=15.5"), rows(b, R.id.listView1, R.id.textView1, R.id.textView3));
		assertEquals("100 15.50 84.50", text(b, R.id.get) + " " + text(b, R.id.op_del) + " " + text(b, R.id.allt));

		click(b, R.id.imageView1);
		assertEquals(View.VISIBLE, b.findViewById(R.id.bill_choice).getVisibility());
		List<String> months = rows(b, R.id.listView2, R.id.textView1);
		// The month picker lists January up to the current month, nine entries, so index 7 is
		// August.
		assertEquals(Arrays.asList("2025年1月", "2025年9月"), Arrays.asList(months.get(0), months.get(months.size() - 1)));
		assertEquals(9, months.size());
		pick(b, R.id.listView2, 7);
		assertEquals("2025年8月账单", text(b, R.id.out));
		assertEquals(Arrays.asList("20|7=7.0", "05|3=3.0"), rows(b, R.id.listView1, R.id.textView1, R.id.textView3));
		assertEquals("0 0 0", text(b, R.id.get) + " " + text(b, R.id.op_del) + " " + text(b, R.id.allt));
		// Index 8 switches back to September before a day is opened.
		pick(b, R.id.listView2, 8);

		// Row 2 is 09-03. Its intent carries the row id, the expression as mons and the icon id as
		// type.
		pick(b, R.id.listView1, 2);
		Intent intent = opened(b, Account.class);
		assertEquals(Arrays.asList("bill", query(null, "select id from account where time='2025-09-03'").get(0),
				"12.5+3", R.drawable.ac_food_1 + ""), Arrays.asList(intent.getStringExtra("from"),
				intent.getStringExtra("id"), intent.getStringExtra("mons"), intent.getStringExtra("type")));
		Account a = start(Account.class, intent);
		assertEquals("15.5", amount(a));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.ims)).getChildCount()); // the icon and the add button
		// Opened from Bill, Account's back key goes back to Bill.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Bill.class.getName(), next(a));
		click(b, R.id.bk);
		assertEquals(Main.class.getName(), next(b));
	}
}
