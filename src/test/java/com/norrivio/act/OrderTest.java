/*
 * Drives the Details, Comment, Pay, Live and Order screens under Robolectric against the backend
 * whose address App.backend() gives, and calls Posts directly both to prepare data and to read
 * back what the screens stored. Most tests first call Posts.zhuce with a phone number and
 * password, and save them with Tool when a screen must act as that user. Screens are chained by
 * passing the intent one screen started to start, so each step sees the extras the app itself
 * built. Lists, pictures and toasts arrive after loading, so checks poll with waitUntil before
 * asserting.
 */
package com.norrivio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norrivio.act.App.click;
import static com.norrivio.act.App.next;
import static com.norrivio.act.App.start;
import static com.norrivio.act.App.text;
import static com.norrivio.act.App.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.Tool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Item details, comments, placing an order, the user's orders and the calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Runs before every test, calling App.backend() and then DFILE's MK ahead of any Posts call,
	 * screen start or DFILE write the test makes.
	 */
	@Before
	public void standIn() throws Exception {
		App.backend();
		new DFILE().MK();
	}

	@Test
	public void detailsShowsBusinessItemAndPicturesAndOpensItsScreens() throws Exception {
		// Each test uses a different phone number, so what one test stores under its number is not
		// seen by another.
		String phone = "13977700101";
		new Posts().zhuce(phone, "pw", "pw");
		// One comment on business 1 is what makes the header read 共1条评论 once loaded.
		new Posts().Comment(phone, "pw", "不错", "1");
		Details details = start(Details.class, item("1", "1"));
		ViewGroup pictures = (ViewGroup) details.findViewById(R.id.del_pic);
		ViewGroup others = (ViewGroup) details.findViewById(R.id.ejs);
		ImageView logo = (ImageView) details.findViewById(R.id.imageView1);
		// The pictures, the other items, the logo and the comment count are awaited together
		// because the test cannot assume they arrive at once; others holding 11 rows is what the
		// later click on child 10 relies on.
		waitUntil(() -> pictures.getChildCount() == 2 && others.getChildCount() == 11 && logo.getDrawable() != null
				&& text(details, R.id.textView7).equals("商家美评(共1条评论)"));
		assertEquals("邮苑优选超市", text(details, R.id.textView1));
		assertEquals("所属类别：超市便利", text(details, R.id.textView3));
		assertEquals("地址：南岸区崇文路2号邮苑广场1楼", text(details, R.id.live_ts));
		assertEquals("联系方式：02362460001", text(details, R.id.textView5));
		TextView old = (TextView) details.findViewById(R.id.TextView04);
		// The original price 19 is shown struck through, and the student price is 13.3, that is 19
		// × 0.7.
		assertEquals("￥19", old.getText().toString());
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("学生特价:￥13.3", text(details, R.id.TextView05));
		// The description ends with a newline, so the expected text includes it.
		assertEquals("进口直供，凭学生证享优惠\n", text(details, R.id.textView13));
		assertEquals("新西兰蜂蜜", ((TextView) ((ViewGroup) others.getChildAt(1)).getChildAt(1)).getText().toString());

		click(details, R.id.RelativeLayout1);
		// getNextStartedActivity removes the intent it returns, so each click below is checked
		// against the intent that click alone started.
		Intent comment = shadowOf(details).getNextStartedActivity();
		assertEquals(Comment.class.getName(), comment.getComponent().getClassName());
		assertEquals("1", comment.getStringExtra("bussid"));
		click(details, R.id.textView9);
		assertEquals(Promise.class.getName(), next(details));
		click(details, R.id.Sms);
		// Sms and Call build their intents from the contact number in textView5, without its 联系方式：
		// prefix.
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:02362460001", sms.getDataString());
		click(details, R.id.Call);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:02362460001", call.getDataString());
		// no pass.ac: buying asks for a log-in
		click(details, R.id.textView10);
		assertEquals(Login.class.getName(), next(details));
		// another item of the business, the eleventh here, reopens Details for it
		assertTrue(others.getChildAt(10).performClick());
		Intent again = shadowOf(details).getNextStartedActivity();
		assertEquals(Details.class.getName(), again.getComponent().getClassName());
		assertEquals("1", again.getStringExtra("bussid"));
		assertEquals("67", again.getStringExtra("pid"));
		// Details finishes itself when it reopens for another item of the business.
		assertTrue(details.isFinishing());
	}

	@Test
	public void commentsPageOnScrollingAndASentCommentGoesOnTop() throws Exception {
		String phone = "13977700201";
		Posts posts = new Posts();
		posts.zhuce(phone, "pw", "pw");
		// Eleven comments on business 8 are one more than the first ten shown, so exactly one row
		// arrives on scrolling.
		for (int i = 1; i <= 11; i++) {
			posts.Comment(phone, "pw", "评论" + i, "8");
		}
		// With the name and password saved, the later send acts as this user, and the sent comment
		// carries the same masked number.
		Tool.saveName(phone);
		Tool.savePass("pw");
		Comment comment = comments("8", "62");
		ListView list = (ListView) comment.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// Rows run newest first: row 0 is the last comment posted, 评论11, and row 10 the first,
		// 评论1.
		assertEquals("评论11", row(list, 0, R.id.get));
		// The author's phone appears masked rather than in full.
		assertEquals("139...020", row(list, 0, R.id.TextView01));
		scrollToEnd(list);
		waitUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals("评论1", row(list, 10, R.id.get));
		// A second scroll with all 11 rows loaded finds nothing more and shows only a toast.
		scrollToEnd(list);
		assertEquals("没有了哦", ShadowToast.getTextOfLatestToast());

		((EditText) comment.findViewById(R.id.editText1)).setText("味道很好");
		click(comment, R.id.textView1);
		// The count reaching 12 shows the sent comment was added on top of the 11 rows already
		// shown; a fresh first load would give 10.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("亲，你的趣评已发表", ShadowToast.getTextOfLatestToast());
		assertEquals("味道很好", row(list, 0, R.id.get));
		assertEquals("139...020", row(list, 0, R.id.TextView01));
		// stored at the stand-in: a new visit lists it first
		Comment reopened = start(Comment.class, comment.getIntent());
		ListView fresh = (ListView) reopened.findViewById(R.id.listView1);
		waitUntil(() -> fresh.getAdapter() != null && fresh.getAdapter().getCount() == 10);
		assertEquals("味道很好", row(fresh, 0, R.id.get));
	}

	@Test
	public void commentsOfABusinessWithoutAnyAndSendingWithoutLogIn() throws Exception {
		// Business 7 has no comments, so loading ends in a toast instead of a list.
		Comment comment = comments("7", "56");
		waitUntil(() -> "暂无评论".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) comment.findViewById(R.id.editText1)).setText("想评论");
		// No name is saved in this test, so sending stops at a toast; the list still has no
		// adapter because nothing was listed or added.
		click(comment, R.id.textView1);
		waitUntil(() -> "您暂未登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ((ListView) comment.findViewById(R.id.listView1)).getAdapter());
		String backend = System.getProperty("backend.url");
		// Pointing backend.url at App.nowhere() makes the next load fail.
		System.setProperty("backend.url", App.nowhere());
		try {
			comments("7", "56");
			// showedToast matches any toast shown so far, not only the latest one.
			waitUntil(() -> ShadowToast.showedToast("获取数据失败"));
		} finally {
			// Restored in finally so a failed wait does not leave later tests pointed at
			// App.nowhere().
			System.setProperty("backend.url", backend);
		}
	}

	@Test
	public void payFromDetailsCountsTheTotalAndPlacesTheOrder() throws Exception {
		String phone = "13977700301";
		new Posts().zhuce(phone, "pw", "pw");
		Tool.saveName(phone);
		Tool.savePass("pw");
		// Pay pre-fills the school field from this file.
		new DFILE().write("school.ac", "重庆邮电大学");
		Details details = start(Details.class, item("3", "3"));
		// Item 3 costs 23.4 at the student price; waiting for it means Details has loaded before
		// buying.
		waitUntil(() -> text(details, R.id.TextView05).equals("学生特价:￥23.4"));
		// With a saved name and password, buying opens Pay instead of Login.
		click(details, R.id.textView10);
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(Pay.class.getName(), intent.getComponent().getClassName());
		assertTrue(details.isFinishing());

		Pay pay = start(Pay.class, intent);
		View form = pay.findViewById(R.id.detail);
		View picture = pay.findViewById(R.id.ImageView01);
		waitUntil(() -> picture.getBackground() instanceof BitmapDrawable);
		// text(pay, R.id.editText1) reaches the quantity field, while the detail form has its own
		// editText1 for the consignee name, so the form's fields are looked up through form.
		assertEquals("1", text(pay, R.id.editText1));
		assertEquals("23.4元", text(pay, R.id.textView4));
		assertEquals(phone, ((TextView) form.findViewById(R.id.EditText04)).getText().toString());
		// The city comes pre-filled as 重庆市 and the phone field with the saved name.
		assertEquals("重庆市", ((TextView) form.findViewById(R.id.EditText01)).getText().toString());
		assertEquals("重庆邮电大学", ((TextView) form.findViewById(R.id.EditText05)).getText().toString());
		// Minus at quantity 1 leaves both quantity and total unchanged: the count stays at one or
		// more.
		click(pay, R.id.imageView3);
		assertEquals("1", text(pay, R.id.editText1));
		assertEquals("23.4元", text(pay, R.id.textView4));
		click(pay, R.id.ImageView02);
		click(pay, R.id.ImageView02);
		assertEquals("3", text(pay, R.id.editText1));
		// Two pluses give 3 and a total of 3 × 23.4 = 70.2; one minus then gives 2 × 23.4 = 46.8.
		assertEquals("70.2元", text(pay, R.id.textView4));
		click(pay, R.id.imageView3);
		assertEquals("2", text(pay, R.id.editText1));
		assertEquals("46.8元", text(pay, R.id.textView4));
		((EditText) form.findViewById(R.id.editText1)).setText("张三");
		((EditText) form.findViewById(R.id.EditText02)).setText("16栋301");
		// textView1 inside the form submits the order with the quantity and fields set above.
		assertTrue(form.findViewById(R.id.textView1).performClick());
		waitUntil(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));

		// Reads the order back through Posts.lookOrder; with one order placed, userOrder[0] is the
		// one just made.
		JSONObject order = new JSONObject(new Posts().lookOrder(phone, "pw", "1")).getJSONArray("userOrder").getJSONObject(0);
		assertEquals("3", order.getString("businessCommodityId"));
		assertEquals("2", order.getString("num"));
		assertEquals("张三", order.getString("consignee"));
		assertEquals("16栋301", order.getString("dormitory"));
	}

	@Test
	public void publicCallsThatNoScreenMakesAnswerFromTheStandIn() throws Exception {
		Posts posts = new Posts();
		posts.zhuce("13900079001", "pw9001", "pw9001");
		assertTrue(posts.getCoupon("13900079001", "pw9001", "2").contains("success"));
		// Claiming coupon 2 a second time for the same account is answered with error.
		assertTrue(posts.getCoupon("13900079001", "pw9001", "2").contains("error"));
		assertTrue(posts.InsertACT("13900079001", "pw9001", "expense", "0", "12.5+3", "2026-03-04").contains("success"));
		// LookACT is asked for the month of the entry just inserted.
		JSONArray bills = new JSONArray(posts.LookACT("13900079001", "pw9001", "2026-03"));
		// The sum was sent as the text 12.5+3 and comes back unchanged, not as 15.5.
		assertEquals("12.5+3", bills.getJSONObject(0).getString("sum"));
		// getMACT answers with the same array for that month.
		assertEquals(bills.toString(), new JSONArray(posts.getMACT("13900079001", "pw9001", "2026-03")).toString());
		assertTrue(posts.UpdateACT("13900079001", "pw9001", "bid", "expense", "0", "1").contains("error"));
		// Without a school Shoper lists 9 businesses; with the school it lists 4, each from that
		// school and with a stage above 2.
		assertEquals(9, new JSONObject(posts.Shoper("1")).getJSONArray("business").length());
		JSONArray staged = new JSONObject(posts.Shoper("1", "重庆邮电大学")).getJSONArray("business");
		assertEquals(4, staged.length());
		for (int i = 0; i < staged.length(); i++) {
			assertEquals("重庆邮电大学", staged.getJSONObject(i).getString("school"));
			assertTrue(Integer.parseInt(staged.getJSONObject(i).getString("stage")) > 2);
		}
		// Getl and Getls both return the body of the backend's /index page, here ok.
		assertEquals("ok", posts.Getl(App.backend() + "/index"));
		assertEquals("ok", posts.Getls(App.backend() + "/index"));
	}

	@Test
	public void myOrdersListEachOrderWithItsTotal() throws Exception {
		String phone = "13977700401";
		Posts posts = new Posts();
		posts.zhuce(phone, "pw", "pw");
		// Two orders: 2 of item 1 and then 3 of item 12.
		posts.mkOrder(phone, "pw", "1", "2", "李四", phone, "重庆邮电大学", "重庆市", "8栋");
		posts.mkOrder(phone, "pw", "12", "3", "李四", phone, "重庆邮电大学", "重庆市", "8栋");
		Tool.saveName(phone);
		Tool.savePass("pw");
		Live live = start(Live.class);
		((ListView) live.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		Order order = start(Order.class, shadowOf(live).getNextStartedActivity());
		ListView list = (ListView) order.findViewById(R.id.listView1);
		// Both rows' pictures are awaited as well, since they come in after the rows.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && picture(list, 0) && picture(list, 1));
		// Newest order first: row 0 is the order of 3, totalling 76.5 at 25.5 each, and row 1 the
		// order of 2 at 13.3, totalling 26.6.
		assertEquals("蓝牙耳机", row(list, 0, R.id.TextView06));
		assertEquals("3", row(list, 0, R.id.TextView09));
		assertEquals("76.5元", row(list, 0, R.id.TextView11));
		assertEquals("澳洲纯牛奶", row(list, 1, R.id.TextView06));
		assertEquals("2", row(list, 1, R.id.TextView09));
		assertEquals("26.6元", row(list, 1, R.id.TextView11));
		assertEquals("李四", row(list, 1, R.id.TextView01));
		assertEquals("8栋", row(list, 1, R.id.TextView13));
	}

	/** The intent a More/Edu/Plan row sends to Details. */
	private static Intent item(String bussid, String pid) {
		// Both ids go in as strings, the form the checks on started intents read back with
		// getStringExtra.
		return new Intent().putExtra("bussid", bussid).putExtra("pid", pid);
	}

	/** Details of the item → 评论 → Comment with the intent Details sent. */
	private static Comment comments(String bussid, String pid) {
		Details details = start(Details.class, item(bussid, pid));
		click(details, R.id.RelativeLayout1);
		return start(Comment.class, shadowOf(details).getNextStartedActivity());
	}

	private static String row(ListView list, int position, int id) {
		// A fresh row view is built from the adapter instead of reading the list's children, so
		// rows not laid out on screen can still be checked.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static boolean picture(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		// True once the row's picture is set; waits use it because pictures arrive after the rows.
		return ((ImageView) view.findViewById(R.id.imageView1)).getDrawable() != null;
	}

	/** The user scrolls the list to its last row and lets go. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		// A fixed 480×800 measure and layout give the list laid-out rows at the new selection
		// before the listener is called.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Idling the main looper runs work posted by the selection and layout first.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric makes no real scroll, so the listener the screen registered is called
		// directly with the scroll-stopped state.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
