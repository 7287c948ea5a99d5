/*
 * Robolectric tests walk the sign-up path, splash, guide, School, Ezc and Emi, and the Login and
 * ChPass screens against the server at backend.url, reading SMS codes from the file that
 * sms.outbox names. Private helpers chain the screens: follow() starts the screen the last intent
 * opened, and type() sets a field then idles the main looper so that work posted by the change
 * runs. code() waits for both the outbox line and the screen's expectedCode field before
 * returning. One test puts a recording proxy in front of the backend by swapping backend.url, and
 * restores it in finally.
 */
package com.norrivio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norrivio.act.App.click;
import static com.norrivio.act.App.next;
import static com.norrivio.act.App.opened;
import static com.norrivio.act.App.start;
import static com.norrivio.act.App.text;
import static com.norrivio.act.App.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pick school, the SMS code, register, log in, change password, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	@Test
	public void schoolFiltersItsTableAndATapOpensEzc() throws Exception {
		School school = school();
		ListView list = (ListView) school.findViewById(R.id.listView1);
		int all = list.getCount();
		// School's table holds 79 rows. Filtering by 重庆 keeps only matching names, 北京 matches
		// none, and an empty filter brings all rows back.
		assertEquals(79, all);
		type(school, R.id.editText1, "重庆");
		assertTrue(list.getCount() > 0 && list.getCount() < all);
		for (int i = 0; i < list.getCount(); i++) {
			assertTrue(row(list, i).contains("重庆"));
		}
		type(school, R.id.editText1, "北京");
		assertEquals(0, list.getCount());
		type(school, R.id.editText1, "");
		assertEquals(all, list.getCount());
		String name = row(list, 1);
		list.performItemClick(null, 1, 1);
		// The tapped row's name is written to school.ac before Ezc opens, and a later test expects
		// it in Emi's upload.
		assertEquals(name, new DFILE().load("school.ac"));
		assertEquals(Ezc.class.getName(), next(school));
	}

	@Test
	public void ezcChecksTheSmsCodeAndShowsTheAgreement() throws Exception {
		Ezc ezc = ezc();
		click(ezc, R.id.TextView04);
		Agreement agreement = follow(ezc, Agreement.class);
		ListView clauses = (ListView) agreement.findViewById(R.id.listView1);
		assertEquals(8, clauses.getCount());
		String first = ((TextView) clauses.getAdapter().getView(0, null, clauses).findViewById(R.id.textView1)).getText() + "";
		assertTrue(first.startsWith("1.") && first.contains("\n2."));

		String code = code(ezc, "13700000001", "expectedCode");
		// While waiting to resend, the send button's label ends in s.
		assertTrue(((TextView) ezc.findViewById(R.id.TextView01)).getText().toString().endsWith("s"));
		// wrong() adds one and wraps 999999 to 000000, so the result is six digits and never
		// equals the real code.
		type(ezc, R.id.editText2, wrong(code));
		click(ezc, R.id.textView2);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code opens no screen.
		assertNull(next(ezc));
		type(ezc, R.id.editText2, code);
		// the code proves the phone it was sent to, not one typed afterwards
		type(ezc, R.id.EditText02, "13700000009");
		click(ezc, R.id.textView2);
		assertEquals("13700000001", follow(ezc, Emi.class).getIntent().getStringExtra("phone"));
	}

	@Test
	public void emiRegistersAndTheStandInKeepsTheChosenSchool() throws Exception {
		List<String> calls = new CopyOnWriteArrayList<String>();
		HttpServer recorder = recorder(calls);
		String backend = System.getProperty("backend.url");
		// Points the app at the recorder for this test only; finally restores the old property and
		// stops the server.
		System.setProperty("backend.url", "http://127.0.0.1:" + recorder.getAddress().getPort());
		try {
			Emi emi = emi("13700000002");
			String school = new DFILE().load("school.ac");
			register(emi, "pw2002", "pw2002");
			// After registering, the name and password are saved locally and Live opens.
			waitUntil(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(Live.class.getName(), next(emi));
			assertEquals("13700000002", Tool.getName());
			assertEquals("pw2002", Tool.getPass());
			waitUntil(() -> calls.stream().anyMatch(c -> c.startsWith("/UpdateUser ")));
			// The recorded /UpdateUser form must carry the school name saved by School, with the
			// other fields exactly as written here.
			assertTrue(calls.contains("/UpdateUser user_phoneNum=13700000002&user_passwd=pw2002&user_idea=　　&user_school="
					+ school + "&user_department=　　&user_attendanceDate=2015-08 -> {\"success\":\"更新成功\"}"));
		} finally {
			System.setProperty("backend.url", backend);
			recorder.stop(0);
		}
	}

	@Test
	public void emiRefusesATakenPhoneAndUnequalPasswords() throws Exception {
		// The phone is registered beforehand so that Emi gets 手机号已注册.
		assertTrue(new Posts().zhuce("13700000003", "first", "first").contains("success"));
		Emi taken = emi("13700000003");
		register(taken, "second", "second");
		waitUntil(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		Emi unequal = start(Emi.class, new Intent().putExtra("phone", "13700000004"));
		register(unequal, "pw2004", "pw2005");
		waitUntil(() -> "两次密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal leaves the screen or saves a password. The server keeps the first
		// password, and the unequal pair creates no user.
		for (Emi emi : new Emi[] { taken, unequal }) {
			assertNull(next(emi));
			assertFalse(emi.isFinishing());
		}
		assertEquals("", Tool.getPass());
		assertTrue(new Posts().Login("13700000003", "first").contains("success"));
		assertTrue(new Posts().Login("13700000004", "pw2004").contains("用户不存在"));
	}

	@Test
	public void loginFromLiveReachesTheStandInAndSavesThePassword() throws Exception {
		App.backend();
		assertTrue(new Posts().zhuce("13700000005", "right5", "right5").contains("success"));
		// A saved stale password fills Login's field. The test replaces it, and a successful login
		// saves right5.
		saved("13700000005", "stale");
		Live live = start(Live.class);
		((ListView) live.findViewById(R.id.listView1)).performItemClick(null, 4, 4);
		Login login = follow(live, Login.class);
		assertEquals("13700000005", text(login, R.id.editText1));
		assertEquals("stale", text(login, R.id.editText2));
		type(login, R.id.editText2, "right5");
		click(login, R.id.textView2);
		waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("right5", Tool.getPass());
		assertEquals(Live.class.getName(), next(login));
	}

	@Test
	public void loginRefusesAWrongPasswordAndAnUnknownPhone() throws Exception {
		assertTrue(new Posts().zhuce("13700000006", "right6", "right6").contains("success"));
		saved("13700000006", "");
		Details details = start(Details.class);
		click(details, R.id.textView10);
		// Details' textView10 opens Login, and the same intent is used again for the offline run.
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		// right6 is saved beforehand, and failed logins must leave it unchanged.
		Tool.savePass("right6");
		Login login = start(Login.class, intent);
		type(login, R.id.editText2, "wrong6");
		click(login, R.id.textView2);
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.editText1, "13700000099");
		click(login, R.id.textView2);
		waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("right6", Tool.getPass());
		assertNull(next(login));
		String backend = System.getProperty("backend.url");
		// nowhere() returns a port that was just closed, so the request fails and Login shows
		// 其他问题.
		System.setProperty("backend.url", App.nowhere());
		try {
			Login offline = start(Login.class, intent);
			click(offline, R.id.textView2);
			waitUntil(() -> "其他问题".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("backend.url", backend);
		}
	}

	@Test
	public void chPassSetsTheNewPasswordWithTheRightCode() throws Exception {
		ChPass chpass = chPass("13700000007", "old7");
		String code = code(chpass, "13700000007", "expectedCode");
		type(chpass, R.id.EditText01, code);
		type(chpass, R.id.editText1, "new7");
		click(chpass, R.id.textView2);
		// A right code closes ChPass at once and saves new7 locally. The server change comes
		// later, so the test polls Login until it succeeds.
		assertTrue(chpass.isFinishing());
		assertEquals("new7", Tool.getPass());
		waitUntil(() -> new Posts().Login("13700000007", "new7").contains("success"));
		assertTrue(new Posts().Login("13700000007", "old7").contains("密码错误"));
	}

	@Test
	public void chPassChangesNothingWithAWrongCode() throws Exception {
		ChPass chpass = chPass("13700000008", "old8");
		type(chpass, R.id.EditText01, wrong(code(chpass, "13700000008", "expectedCode")));
		type(chpass, R.id.editText1, "new8");
		click(chpass, R.id.textView2);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// There is no condition to wait on here, so the test sleeps and idles the looper to let
		// any late reply show before checking that nothing changed.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(chpass.isFinishing());
		assertEquals("old8", Tool.getPass());
		assertTrue(new Posts().Login("13700000008", "old8").contains("success"));
	}

	/** The splash of a first start, the guide's fourth page, then School. */
	private static School school() {
		// On a first start the splash opens Gride, and its fourth page (index 3) holds the button
		// that leads to School.
		Gride guide = follow(start(MainActivity.class), Gride.class);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		click(guide, R.id.textView1);
		return follow(guide, School.class);
	}

	private static Ezc ezc() {
		School school = school();
		((ListView) school.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		return follow(school, Ezc.class);
	}

	private static Emi emi(String phone) throws Exception {
		Ezc ezc = ezc();
		type(ezc, R.id.editText2, code(ezc, phone, "expectedCode"));
		click(ezc, R.id.textView2);
		return follow(ezc, Emi.class);
	}

	private static void register(Emi emi, String pass, String pass2) {
		type(emi, R.id.EditText02, pass);
		type(emi, R.id.editText2, pass2);
		click(emi, R.id.textView2);
	}

	/** A registered user with saved name and password, on ChPass opened from Login. */
	private static ChPass chPass(String phone, String pass) {
		assertTrue(new Posts().zhuce(phone, pass, pass).contains("success"));
		saved(phone, pass);
		Login login = start(Login.class);
		click(login, R.id.textView3);
		return follow(login, ChPass.class);
	}

	/** Types the phone, asks for a code and waits for the outbox and the screen's hash. */
	private static String code(Activity screen, String phone, String hashField) throws Exception {
		type(screen, R.id.EditText02, phone);
		click(screen, R.id.TextView01);
		// expectedCode is read by reflection. It is set once the request for a code has been
		// answered, so waiting for it ensures the screen has a value to compare against.
		java.lang.reflect.Field hash = screen.getClass().getDeclaredField(hashField);
		hash.setAccessible(true);
		waitUntil(() -> App.smsCode(phone) != null && hash.get(screen) != null);
		return App.smsCode(phone);
	}

	private static String wrong(String code) {
		return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
	}

	private static void saved(String name, String pass) {
		new DFILE().MK();
		Tool.saveName(name);
		Tool.savePass(pass);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return start(screen, opened(from, screen));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(ListView list, int i) {
		// Each adapter item is a HashMap, and its "name" entry is the school name shown in the
		// row.
		return ((java.util.HashMap<?, ?>) list.getAdapter().getItem(i)).get("name") + "";
	}

	/** Passes every call on to the stand-in and keeps "path form -> reply". */
	private static HttpServer recorder(List<String> calls) throws Exception {
		String backend = App.backend();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request is passed to the backend with the same path, body and Content-Type, then
		// recorded as path, decoded form and reply before the reply goes back unchanged.
		server.createContext("/", ex -> {
			byte[] form = ex.getRequestBody().readAllBytes();
			HttpURLConnection c = (HttpURLConnection) new URL(backend + ex.getRequestURI()).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			c.getOutputStream().write(form);
			byte[] reply = c.getInputStream().readAllBytes();
			calls.add(ex.getRequestURI().getPath() + " " + URLDecoder.decode(new String(form, StandardCharsets.UTF_8), "UTF-8")
					+ " -> " + new String(reply, StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", c.getContentType());
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}
}
