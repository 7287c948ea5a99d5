/*
 * Drives the shop screens Plan, Plans, More, Coupon and Edu, reached from Live and Fei, under
 * Robolectric against the backend from App.backend(), with school.ac set before each test. Lists
 * are checked through the HashMap rows their adapters hold, and pictures through the centre pixel
 * of their bitmaps compared with the colour constants. Each test starts a screen, takes the intent
 * it opened with opened() and starts the next screen with it, then waits with waitUntil for rows
 * and pictures that arrive after loading. scrollToEnd plays the user reaching a list's end, which
 * brings the next page.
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
import static com.norrivio.act.App.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import me.account.work.DFILE;
import me.account.work.Posts;
import me.account.work.Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shop lists Plan, Plans, More, Coupon and Edu against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	// centre colours of the stand-in's pictures
	static final int GREEN = 0xFF43A047, ORANGE = 0xFFFB8C00, RED = 0xFFE53935, GOLD = 0xFFFFC107, TEAL = 0xFF009688;
	/**
	 * Ids of the five pictures in the mon section, in order; Plan and Plans both have this
	 * section.
	 */
	static final int[] MON = { R.id.imageView2, R.id.imageView3, R.id.ImageView01, R.id.imageView4, R.id.imageView5 };

	@Before
	public void school() throws Exception {
		App.backend();
		DFILE df = new DFILE();
		df.MK();
		// The school is written before any screen starts, so lists keyed to the school load for
		// it.
		df.write("school.ac", "重庆邮电大学");
	}

	private static void assertDetails(Activity from, String bussid, String pid) {
		// Checks that the latest started intent goes to Details and carries the expected business
		// and item ids.
		Intent intent = opened(from, Details.class);
		assertEquals(bussid, intent.getStringExtra("bussid"));
		assertEquals(pid, intent.getStringExtra("pid"));
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> row(AdapterView<?> list, int i) {
		// Adapter items are HashMaps keyed by names such as im, title, tit and name; the cast is
		// unchecked.
		return (HashMap<String, Object>) list.getAdapter().getItem(i);
	}

	private static int colour(Object bitmap) {
		// Returns 0 for a missing bitmap; every colour constant has full alpha and so is nonzero,
		// so a missing picture never matches one.
		return bitmap == null ? 0 : ((Bitmap) bitmap).getPixel(32, 32);
	}

	private static int colour(ImageView view) {
		return view.getDrawable() == null ? 0 : colour(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	private static int count(AdapterView<?> list) {
		// -1 without an adapter, so waits comparing the count stay false instead of throwing.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** The user scrolls the list to its last row and lets go. */
	private static void scrollToEnd(AbsListView list) {
		// Selecting the last row and idling lets the list settle before its listener is called as
		// if a scroll had stopped.
		list.setSelection(count(list) - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void planShowsItsSectionsAndOpensDetailsMoreAndTabs() throws Exception {
		Live live = start(Live.class);
		click(live, R.id.LinearLayout04);
		Plan plan = start(Plan.class, opened(live, Plan.class));
		View mon = plan.findViewById(R.id.mon), group = plan.findViewById(R.id.group);
		AdapterView<?> grid = (AdapterView<?>) plan.findViewById(R.id.gridView1);
		int[] groups = { R.id.ImageView05, R.id.ImageView04, R.id.ImageView03, R.id.ImageView02, R.id.ImageView01,
				R.id.imageView1 };
		// Needs five mon pictures, six group backgrounds and ten grid rows whose last picture is
		// RED; for i = 5 only the sixth group background is checked, since && binds before ||.
		waitUntil(() -> {
			for (int i = 0; i < 6; i++) {
				if (i < 5 && ((ImageView) mon.findViewById(MON[i])).getDrawable() == null
						|| !(group.findViewById(groups[i]).getBackground() instanceof BitmapDrawable)) {
					return false;
				}
			}
			return count(grid) == 10 && colour(row(grid, 9).get("im")) == RED;
		});
		int[] prices = { R.id.textView6, R.id.textView7, R.id.TextView03, R.id.textView8, R.id.textView10 };
		String[] expected = { "￥13.3", "￥18.2", "￥23.4", "￥28", "￥32.9" };
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i], ((TextView) mon.findViewById(prices[i])).getText().toString());
		}
		// The third mon picture is ORANGE and group's ImageView04 is GREEN.
		assertEquals(ORANGE, colour((ImageView) mon.findViewById(R.id.ImageView01)));
		assertEquals(GREEN, colour(((BitmapDrawable) group.findViewById(R.id.ImageView04).getBackground()).getBitmap()));
		assertEquals("水果拼盘·品质之选", row(grid, 0).get("title"));
		// Each kind of click is checked for the business and item ids it sends to Details.
		mon.findViewById(R.id.imageView3).performClick();
		assertDetails(plan, "2", "2");
		group.findViewById(R.id.ImageView04).performClick();
		assertDetails(plan, "1", "13");
		grid.performItemClick(null, 2, 2);
		assertDetails(plan, "1", "25");
		// Scrolling to the grid's tenth row brings an eleventh.
		scrollToEnd((AbsListView) grid);
		waitUntil(() -> count(grid) == 11);
		// The section links open More with the section's name as type.
		mon.findViewById(R.id.textView11).performClick();
		assertEquals("海外进口", opened(plan, More.class).getStringExtra("type"));
		group.findViewById(R.id.textView3).performClick();
		assertEquals("新品上市", opened(plan, More.class).getStringExtra("type"));
		// The tabs open Main and Live.
		click(plan, R.id.LinearLayout02);
		assertEquals(Main.class.getName(), next(plan));
		click(plan, R.id.LinearLayout1);
		assertEquals(Live.class.getName(), next(plan));
		// the grid's pictures still on their way arrive after the tab has left the screen
		Thread.sleep(500);
		waitUntil(() -> true);
	}

	@Test
	public void aTabClosesPlanAndPlansAndTheirClocksStop() throws Exception {
		// Threads alive before the screens start are recorded so only those started during this
		// test are checked.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ActivityController<Plan> plan = Robolectric.buildActivity(Plan.class).setup();
		click(plan.get(), R.id.LinearLayout1);
		assertTrue(plan.get().isFinishing());
		ActivityController<Plans> plans = Robolectric.buildActivity(Plans.class).setup();
		click(plans.get(), R.id.LinearLayout02);
		assertTrue(plans.get().isFinishing());
		// After both screens are destroyed, every new thread whose class name begins with
		// com.norrivio.act.Plan, which covers Plan, Plans and classes nested in them, must end
		// within three seconds.
		plan.pause().stop().destroy();
		plans.pause().stop().destroy();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getClass().getName().startsWith("com.norrivio.act.Plan")) {
				t.join(3000);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void plansShowsTheFreeTrialCouponsAndOpensDetailsMoreAndCoupon() throws Exception {
		Live live = start(Live.class);
		((ListView) live.findViewById(R.id.listView1)).performItemClick(null, 3, 3);
		Plans plans = start(Plans.class, opened(live, Plans.class));
		View mon = plans.findViewById(R.id.mon);
		waitUntil(() -> {
			for (int id : MON) {
				if (((ImageView) mon.findViewById(id)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		// once all eight businesses are in (one message 6 each), the first picture is still the first's
		waitUntil(() -> ShadowToast.shownToastCount() == 8);
		assertEquals(GOLD, colour((ImageView) mon.findViewById(R.id.imageView2)));
		assertEquals(TEAL, colour((ImageView) mon.findViewById(R.id.imageView3)));
		assertEquals(GOLD, colour((ImageView) mon.findViewById(R.id.ImageView01)));
		// ImageView01, the third picture, opens Details for business 3.
		mon.findViewById(R.id.ImageView01).performClick();
		assertEquals("3", opened(plans, Details.class).getStringExtra("bussid"));
		mon.findViewById(R.id.textView11).performClick();
		assertEquals("免费体验券", opened(plans, More.class).getStringExtra("type"));
		plans.findViewById(R.id.group).findViewById(R.id.textView3).performClick();
		assertEquals("特价体验券", opened(plans, More.class).getStringExtra("type"));
		// ImageView02 opens Coupon; opened() alone checks the target.
		click(plans, R.id.ImageView02);
		opened(plans, Coupon.class);
	}

	@Test
	public void moreListsTenAtFirstThenTheNextPageWithItsOwnPictures() throws Exception {
		// Plan is started directly, without going through Live.
		Plan plan = start(Plan.class);
		plan.findViewById(R.id.mon).findViewById(R.id.textView11).performClick();
		More more = start(More.class, opened(plan, More.class));
		ListView list = (ListView) more.findViewById(R.id.listView1);
		assertEquals("海外进口", ((TextView) more.findViewById(R.id.TextView01)).getText().toString());
		waitUntil(() -> count(list) == 10 && colour(row(list, 0).get("im")) == GREEN);
		assertEquals("澳洲纯牛奶·进口直供", row(list, 0).get("tit"));
		assertEquals("￥13.3", row(list, 0).get("newp"));
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Row 9 is the last of the first ten; calling the listener after idle brings row 11.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// the 11th row comes with its own picture; the first row keeps its own
		waitUntil(() -> count(list) == 11 && colour(row(list, 10).get("im")) == ORANGE);
		assertEquals("英国黄油饼干·进口直供", row(list, 10).get("tit"));
		// Row 0 keeps GREEN after the new page, so loading a page leaves earlier rows' pictures in
		// place.
		assertEquals(GREEN, colour(row(list, 0).get("im")));
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second scroll with all rows loaded only shows a toast.
		assertEquals("没有了哦", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 10, 10);
		assertDetails(more, "5", "11");
	}

	@Test
	public void couponListsTheClaimedCouponsOrSaysThereAreNone() throws Exception {
		Posts posts = new Posts();
		posts.zhuce("13900060001", "pw6001", "pw6001");
		// Two claimed coupons give the two rows awaited below.
		posts.getCoupon("13900060001", "pw6001", "1");
		posts.getCoupon("13900060001", "pw6001", "9");
		Tool.saveName("13900060001");
		Tool.savePass("pw6001");
		Live live = start(Live.class);
		((ListView) live.findViewById(R.id.listView1)).performItemClick(null, 2, 2);
		Intent toCoupon = opened(live, Coupon.class);
		Coupon coupon = start(Coupon.class, toCoupon);
		ListView list = (ListView) coupon.findViewById(R.id.listView1);
		waitUntil(() -> count(list) == 2 && colour(row(list, 1).get("im")) == GOLD
				&& colour(row(list, 0).get("im")) == TEAL);
		assertEquals("名称：数码新天地特价体验券", row(list, 0).get("name"));
		assertEquals("特价体验券（10元）", row(list, 0).get("money"));
		assertEquals("名称：邮苑优选超市免费体验券", row(list, 1).get("name"));
		assertEquals("限用地址：南岸区崇文路2号邮苑广场1楼", row(list, 1).get("address"));

		// An account with no claims reopens Coupon with the same intent and gets only a toast, so
		// the list follows the saved name and not the intent.
		posts.zhuce("13900060002", "pw6002", "pw6002");
		Tool.saveName("13900060002");
		Tool.savePass("pw6002");
		start(Coupon.class, toCoupon);
		waitUntil(() -> "您没有领取优惠券".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eduListsTheSchoolsItemsAndReloadsForTheChosenSchool() throws Exception {
		Live live = start(Live.class);
		((ListView) live.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		Fei fei = start(Fei.class, opened(live, Fei.class));
		click(fei, R.id.textView8);
		Edu edu = start(Edu.class, opened(fei, Edu.class));
		ListView list = (ListView) edu.findViewById(R.id.listView1);
		waitUntil(() -> count(list) == 10 && colour(row(list, 0).get("im")) == GREEN);
		assertEquals("澳洲纯牛奶", row(list, 0).get("name"));
		assertEquals("品质认证:邮苑优选超市", row(list, 0).get("text"));
		// a row reused for an item whose picture has not come shows none
		View reused = list.getAdapter().getView(0, null, list);
		// Row 1's picture is cleared in the data and its view built from row 0's view, so a
		// picture left over from row 0 would show here.
		row(list, 1).put("im", null);
		assertNull(list.getAdapter().getView(1, reused, list).findViewById(R.id.imageView1).getBackground());
		scrollToEnd(list);
		// Scrolling to the end of the first ten brings ten more.
		waitUntil(() -> count(list) == 20);
		// TextView01 opens the school chooser; item 3 of its first list fills the second list with
		// schools.
		click(edu, R.id.TextView01);
		View choice = edu.findViewById(R.id.edchoice);
		((ListView) choice.findViewById(R.id.listView1)).performItemClick(null, 3, 3);
		ListView schools = (ListView) choice.findViewById(R.id.listView2);
		assertEquals("重庆大学", row(schools, 0).get("name"));
		schools.performItemClick(null, 0, 0);
		// Choosing 重庆大学 replaces the list with that school's first ten items and shows the
		// school's name.
		waitUntil(() -> count(list) == 10 && "考研英语真题".equals(row(list, 0).get("name"))
				&& colour(row(list, 0).get("im")) == RED);
		assertEquals("重庆大学", ((TextView) edu.findViewById(R.id.EditText01)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertDetails(edu, "7", "57");
		scrollToEnd(list);
		// That school has 11 items, so scrolling adds one.
		waitUntil(() -> count(list) == 11);
		// textView2 brings back the first ten rows the screen opened with.
		click(edu, R.id.textView2);
		waitUntil(() -> count(list) == 10 && "澳洲纯牛奶".equals(row(list, 0).get("name")));
	}
}
