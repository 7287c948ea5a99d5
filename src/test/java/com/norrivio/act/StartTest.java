/*
 * Robolectric tests of the launch flow and the screens reached from it. Each test starts an
 * activity with App.start, acts on it with App.click, a pager or a list, then asserts with
 * App.next which screen it opened or checks that it is finishing. The splash tests differ only in
 * whether phone.ac was written through DFILE before start.
 */
package com.norrivio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norrivio.act.App.click;
import static com.norrivio.act.App.next;
import static com.norrivio.act.App.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import me.account.work.DFILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash, the guide, the Live hub and the static pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheGuideOnTheFirstStart() {
		MainActivity splash = start(MainActivity.class);
		assertEquals(Gride.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashOpensLiveTwoSecondsAfterAReturningStart() throws Exception {
		// Writing phone.ac before the splash starts is the only setup this test adds over the
		// first one, and it turns the expected route from the guide into a delayed Live.
		DFILE df = new DFILE();
		df.MK();
		df.write("phone.ac", "13800000000");
		MainActivity splash = start(MainActivity.class);
		// Idling right after start runs only what is already due, so the null check shows Live is
		// not opened at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// 2300 ms is past the two-second delay in the test name; the second idle then lets the
		// delayed start run.
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Live.class.getName(), next(splash));
	}

	@Test
	public void guideShowsItsButtonOnTheFourthPageOnly() {
		Gride guide = start(Gride.class);
		View open = guide.findViewById(R.id.textView1);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(View.INVISIBLE, open.getVisibility());
		// Index 3 is the fourth page; hiding again at index 4 shows the button belongs to that
		// page alone, not to every page from it onward.
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, open.getVisibility());
		pager.setCurrentItem(4);
		assertEquals(View.INVISIBLE, open.getVisibility());
		// The pager goes back to index 3 so the button is visible when clicked.
		pager.setCurrentItem(3);
		click(guide, R.id.textView1);
		assertEquals(School.class.getName(), next(guide));
	}

	@Test
	public void liveRowsAndTabsOpenTheirScreens() {
		// Row i of the list must open rows[i], so this order matters, and the count check keeps
		// the adapter the same size as the array.
		Class<?>[] rows = { Fei.class, Order.class, Coupon.class, Plans.class, Login.class, About.class };
		Live live = start(Live.class);
		ListView list = (ListView) live.findViewById(R.id.listView1);
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(rows[i].getName(), next(live));
		}
		click(live, R.id.LinearLayout02);
		assertEquals(Main.class.getName(), next(live));
		// The second tab is checked on a fresh Live instance.
		live = start(Live.class);
		click(live, R.id.LinearLayout04);
		assertEquals(Plan.class.getName(), next(live));
	}

	@Test
	public void staticPagesOpenAndCloseWithTheirBackArea() {
		About about = start(About.class);
		click(about, R.id.fun);
		assertEquals(Function.class.getName(), next(about));
		click(about, R.id.more);
		assertEquals(AB_more.class.getName(), next(about));
		// Each page here is started on its own and must be finishing once its bk view is clicked.
		Class<?>[] pages = { About.class, Function.class, AB_more.class, Promise.class, Fei.class };
		for (Class<?> page : pages) {
			Activity activity = start(page.asSubclass(Activity.class));
			click(activity, R.id.bk);
			assertTrue(activity.isFinishing());
		}
		Fei fei = start(Fei.class);
		click(fei, R.id.textView8);
		assertEquals(Edu.class.getName(), next(fei));
	}
}
