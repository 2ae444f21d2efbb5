/*
 * Adds screens to a started MyActivity, through addFragment or a plain transaction into the
 * container, then checks what each shows and where its buttons lead. The reset before and after
 * each test, and the helpers for starting, idling, clicking and reading the top screen, come from
 * MyActivityScreensTest.
 */
package garviro.somfy.com.xunburden;

import static garviro.somfy.com.xunburden.MyActivityScreensTest.click;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.idle;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.start;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.title;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.quavovia.Frame;
import com.quavovia.GlobalInfo;
import com.quavovia.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garviro.somfy.com.xunburden.pull.LeftMenu;
import garviro.somfy.com.xunburden.welcome.WelcomeFragment;
import garviro.somfy.com.xunburden.welcome.WelcomePager;

/**
 * The screens nothing in the app opens, once added to MyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

	@Before
	@After
	public void newProcess() throws Exception {
		// A new instance exists only to run the other class's reset, which works on statics alone.
		new MyActivityScreensTest().newProcess();
	}

	static void addOnTop(MyActivity activity, Fragment fragment) {
		// The commit is queued, so idle() runs it before the fragment's view is read.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		idle();
	}

	@Test
	public void indexShowsThreeTabsOverThreeFeeds() {
		MyActivity activity = start();
		// addFragment pushes the screen onto the activity's stack, so top() returns it.
		activity.addFragment(new IndexFragment());
		idle();
		View view = top(activity).getView();
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		String[] titles = { "World", "Tell Me", "My Tell" };
		// The strip's first child holds one tab view per page, three here.
		ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) view.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			assertTrue(((ViewPageAdapter) pager.getAdapter()).getItem(i) instanceof GarviroToMe);
		}
		// Clicking the third tab moves the pager to page index 2.
		tabs.getChildAt(2).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());

		// Opened again, the home screen shows its pages again.
		top(activity).remove();
		activity.addFragment(new IndexFragment());
		idle();
		assertTrue(((ViewPager) top(activity).getView().findViewById(R.id.viewPager)).getChildCount() > 0);
	}

	@Test
	public void welcomeOpensLoginAndSignUpAndSkipOpensTheApp() {
		MyActivity activity = start();
		activity.addFragment(new WelcomeFragment());
		idle();
		View view = top(activity).getView();
		click(view, R.id.vLogin);
		assertTrue(top(activity) instanceof LoginFragment);
		// Back from the login is a cancel: the welcome screen stays.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(top(activity) instanceof WelcomeFragment);
		// No activity started and none finishing means back only popped the login screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		click(view, R.id.vSignUp);
		assertTrue(top(activity) instanceof SignUpFragment);
		top(activity).remove();
		idle();

		// Skip starts MyActivity again and finishes this instance.
		click(view, R.id.vSkip);
		assertEquals(MyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void welcomeHidesLoginAndSignUpForAValidUser() {
		Frame.getInstance().getDB();
		UserProfile.put(UserProfile.KEY_USER_NAME, "13800000000");
		// With a stored user name, init leaves a valid user, and for that user the welcome screen
		// hides login and sign-up while skip stays.
		GlobalInfo.getInstance().init();
		MyActivity activity = start();
		activity.addFragment(new WelcomeFragment());
		idle();
		View view = top(activity).getView();
		assertEquals(View.GONE, view.findViewById(R.id.vLogin).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.vSignUp).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.vSkip).getVisibility());
	}

	@Test
	public void leftMenuWelcomePagerAndPlaceholderShow() {
		MyActivity activity = start();
		LeftMenu menu = new LeftMenu();
		addOnTop(activity, menu);
		ListView rows = (ListView) menu.getView().findViewById(R.id.lvLeft);
		// The menu lists ten rows, from Menu0 to Menu9.
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("Menu0", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
		assertEquals("Menu9", ((TextView) rows.getAdapter().getView(9, null, rows)).getText().toString());

		WelcomePager pager = new WelcomePager();
		// addFragment pushes the pager as the top screen, which must then be visible.
		activity.addFragment(pager);
		idle();
		assertTrue(pager.isVisible());

		// The placeholder asks its host for its section when attached.
		addOnTop(activity, MyActivity.PlaceholderFragment.newInstance(5));
		// Placeholder section 5 ends with the about screen on top and its title, the screen that
		// drawer row 4 opens.
		assertTrue(top(activity) instanceof AbountUsFragment);
		assertEquals("关于软件", title(activity));
	}
}
