/*
 * Drives the app's launch flow, the main screen's tabs and top bar, and its back-key handling
 * under Robolectric. Each test starts from Harness.reset, builds its first activity directly and
 * then follows each started intent with Harness.next, which asserts the target class and sets the
 * new activity up. Tests that need an account first register one on the stub server shared by all
 * tests, each with its own phone number, then save it to preferences with Harness.signIn so
 * screens start as after a log-in.
 */
package com.mitalin.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mitalin.nearby.Fragment.ChatFragment;
import com.mitalin.nearby.Fragment.MyHomePagerFragment;
import com.mitalin.nearby.Fragment.NearByFragment;
import com.mitalin.nearby.Fragment.TaskFragment;
import com.mitalin.nearby.activity.AboutActivity;
import com.mitalin.nearby.activity.LoginActivity;
import com.mitalin.nearby.activity.MainActivity;
import com.mitalin.nearby.activity.SearchActivity;
import com.mitalin.nearby.activity.SelectWayAddBookActivity;
import com.mitalin.nearby.activity.SetActivity;
import com.mitalin.nearby.activity.SplashActivity;
import com.mitalin.nearby.activity.WelcomeActivity;
import com.mitalin.nearby.commonutils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1 (launch), 7 (Main's tabs and top bar) and 26 (Task tab). */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
	@Before
	public void setUp() {
		Harness.reset();
	}

	@Test
	public void firstLaunchShowsTheWelcomePagerWhoseLastPageOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With no IS_FIRST flag saved, nothing has started 2400 ms after the splash is set up, but
		// the welcome pager has started 200 ms later, so the splash delay lies between 2.4 s and
		// 2.6 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		WelcomeActivity welcome = Harness.next(splash, WelcomeActivity.class);

		ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
		View button = welcome.findViewById(R.id.welcome_btn);
		// The pager has three pages and the button appears only on the last one, index 2.
		assertEquals(3, pager.getAdapter().getCount());
		assertFalse(button.isShown());
		pager.setCurrentItem(2);
		assertTrue(button.isShown());
		button.performClick();
		Harness.next(welcome, LoginActivity.class);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterLaunchWithoutAccountOpensLogin() {
		// With IS_FIRST saved as true, the splash skips the welcome pager and, with no account in
		// preferences, opens login.
		SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), SplashActivity.IS_FIRST, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2600 ms is past the splash delay that the first test brackets between 2400 and 2600 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		Harness.next(splash, LoginActivity.class);
	}

	@Test
	public void mainTabsSwitchFragmentsIconsAndTopBar() {
		Harness.signIn(Harness.register("tabs", "13800030001", "secret1"), "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View topBar = main.findViewById(R.id.main_topbar);
		// The Nearby fragment is what the main container holds before any tab is clicked.
		assertTrue(shown(main) instanceof NearByFragment);
		// Harness.next consumes the started intent, so the following click's check sees only the
		// add-book start.
		main.findViewById(R.id.view_topbar_imgvi_search).performClick();
		Harness.next(main, SearchActivity.class);
		main.findViewById(R.id.view_topbar_imgvi_left2).performClick();
		Harness.next(main, SelectWayAddBookActivity.class);

		TextView message = main.findViewById(R.id.main_tv_message);
		message.performClick();
		assertTrue(shown(main) instanceof ChatFragment);
		// A selected tab's text turns rgb(25, 122, 187); the tab it replaces goes back to white.
		assertEquals(Color.rgb(25, 122, 187), message.getCurrentTextColor());

		TextView task = main.findViewById(R.id.main_tv_task);
		task.performClick();
		assertTrue(shown(main) instanceof TaskFragment);
		assertEquals(Color.rgb(25, 122, 187), task.getCurrentTextColor());
		assertEquals(Color.WHITE, message.getCurrentTextColor());
		// The shared top bar stays visible on the task tab but is hidden on the Me tab, whose
		// fragment has its own bar with the settings and email buttons.
		assertTrue(topBar.isShown());

		main.findViewById(R.id.main_tv_me).performClick();
		Fragment me = shown(main);
		assertTrue(me instanceof MyHomePagerFragment);
		assertFalse(topBar.isShown());
		me.getView().findViewById(R.id.view_topbar_imgvi_left3).performClick();
		Harness.next(main, SetActivity.class);
		me.getView().findViewById(R.id.view_topbar_imgvi_email).performClick();
		// The Me fragment's email button switches the main screen to the message tab, not to a new
		// activity.
		assertTrue(shown(main) instanceof ChatFragment);
	}

	@Test
	public void backOnMainAsksOnceThenExits() {
		Harness.signIn(Harness.register("back", "13800030002", "secret1"), "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Keys other than back are not consumed: onKeyDown answers false for volume up.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The clock is never advanced between the two presses: the first back only shows the
		// toast, the second finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backLeavesTheStackSoTheTopBarArrowClosesTheRightScreen() {
		Harness.signIn(Harness.register("stack", "13800030003", "secret1"), "secret1");
		SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		settings.findViewById(R.id.set_rl_about).performClick();
		AboutActivity about = Harness.next(settings, AboutActivity.class);
		// Back on About must also drop it from the app's screen stack; the settings arrow is then
		// expected to finish settings itself, not About.
		about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(about.isFinishing());
		settings.findViewById(R.id.view_topbar_imgvi_left1).performClick();
		assertTrue(settings.isFinishing());
	}

	private static Fragment shown(MainActivity main) {
		// Tab clicks commit fragment transactions that run later; executing them first makes
		// findFragmentById see the fragment now in main_fragment.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}
}
