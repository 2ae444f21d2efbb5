/*
 * Drives MyActivity under Robolectric's paused main looper. Each test starts from cleared statics,
 * seeds records with saveLocal where needed, starts the activity with start() and reads the screen
 * on top of the activity's fragment stack through top(). The helpers that act (click, pickSection,
 * pull) idle the looper afterwards, so posted work runs before the asserts. Toasts and server
 * refreshes that finish off the main thread are waited for by bounded polling with sleeps and
 * idles, then asserted once.
 */
package garviro.somfy.com.xunburden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavovia.Frame;
import com.quavovia.FrameTest;
import com.quavovia.GlobalInfo;
import com.quavovia.UserProfile;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garviro.somfy.com.xunburden.ad.AdPager;
import garviro.somfy.com.xunburden.data.DraftData;
import garviro.somfy.com.xunburden.data.GarviroData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;
import garviro.somfy.com.xunburden.message.MessageDetail;
import garviro.somfy.com.xunburden.pull.PullToRefreshLayout;
import garviro.somfy.com.xunburden.share.ChooserShare;

/**
 * MyActivity as the app starts it: the drawer's sections, the compose menu, the back key, the
 * feed with its header, collect and pull to refresh, my list, the collected list, the person
 * centre and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityScreensTest {

	/**
	 * Drops what Frame, GlobalInfo and the Bmob stand-in keep in statics, as at a new start, before
	 * each test and after it, so that no later test finds this one's database.
	 */
	@Before
	@After
	public void newProcess() throws Exception {
		// The statics are reset first. Then the static sTables map held by BmobObject is emptied
		// through reflection, so records saved with save() in one test are not found by the next.
		// The cast assumes the field holds a Map.
		FrameTest.newProcess();
		((Map<?, ?>) getStatic(Class.forName("cn.bmob.v3.BmobObject"), "sTables")).clear();
	}

	/**
	 * Reads a static field by name whatever its access by making it accessible. Passing null to
	 * get works only because the field is static, and an unknown name throws NoSuchFieldException.
	 */
	static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static MyActivity start() {
		// setup() takes the activity through create, start and resume, so its first screen is
		// added. The idle() after it runs what those steps posted.
		MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		// Advances the paused fake clock by 50 ms and runs the main looper tasks that come due
		// within it. Tasks posted with a longer delay stay queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static GarviroData seed(String uuid, String owner, String message, long date, long mark) {
		GarviroData data = new GarviroData();
		data.setUuid(uuid);
		data.setOwner(owner);
		data.setMessage(message);
		data.setDate(date);
		data.setMark(mark);
		// Saved to the local database only, so screens that load at start find it. A mark of 1
		// makes it a collected record, as the collected list and the person centre's count show in
		// the tests below.
		data.saveLocal();
		return data;
	}

	static BaseFragment top(MyActivity activity) {
		// The screen shown is the top of the activity's stack. A drawer pick leaves that stack one
		// deep, and compose, detail and the person centre's items push onto it.
		return activity.getPop().peek();
	}

	static String title(MyActivity activity) {
		return activity.getSupportActionBar().getTitle().toString();
	}

	/** Waits for a toast, which Frame shows from its own thread. */
	static void assertToast(String expected) throws InterruptedException {
		// Polls the latest toast every 10 ms for at most 200 tries, about two seconds, then
		// asserts once. A toast that never comes therefore fails with expected against actual text
		// instead of hanging.
		for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	static int drawable(View view) {
		// Tells a view's background apart by the resource id it was created from, which is how the
		// collect icon's on and off states are checked.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static void pickSection(MyActivity activity, int row) {
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		// A fresh row built by the adapter is passed as the clicked view, and the row number is
		// passed as both position and id.
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		idle();
	}

	static ListView list(MyActivity activity) {
		return (ListView) top(activity).getView().findViewById(R.id.lv);
	}

	/** The list's row for adapter position, laid out by the list itself. */
	static View row(ListView list, int position) {
		// Only rows that are laid out are children, and child 0 is the first visible position, so
		// the adapter position is shifted by getFirstVisiblePosition. A row outside the visible
		// range gives null and fails the assert.
		View view = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", view);
		return view;
	}

	static String message(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tvMessage)).getText().toString();
	}

	static void touch(View view, int action, float y) {
		// The event has down time 0, a fixed x of 20, the given y and no meta state. It is
		// recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags the finger from the top of the pull layout down by the given part of its height. */
	static void pull(PullToRefreshLayout ptr, float part) {
		// Goes down at y 5, moves in ten equal steps and lifts at the last step's y. The first
		// move already sits 50 pixels below the start. For example, a height of 1000 with part 0.8
		// moves to 135, 215 and so on up to 855, then lifts at 855.
		float y = 5;
		touch(ptr, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 10; i++) {
			touch(ptr, MotionEvent.ACTION_MOVE, y + 50 + part * ptr.getHeight() * i / 10);
		}
		touch(ptr, MotionEvent.ACTION_UP, y + 50 + part * ptr.getHeight());
		idle();
	}

	/** The refresh progress bar, which setup adds last. */
	static View spinner(PullToRefreshLayout ptr) {
		// Relies on nothing being added to the layout after setup adds the bar.
		// assertRefreshingShown checks that it is a ProgressBar.
		return ptr.getChildAt(ptr.getChildCount() - 1);
	}

	/** Waits until the screen's refresh task ends it and its download is shown. */
	static void waitForRefresh(PullToRefreshLayout ptr) throws InterruptedException {
		// Checks every 50 ms, idling in between so the posted hide can run, for at most 150 tries,
		// about 7.5 seconds. It then asserts GONE.
		for (int i = 0; i < 150 && spinner(ptr).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(View.GONE, spinner(ptr).getVisibility());
	}

	static void assertRefreshingShown(PullToRefreshLayout ptr) {
		assertTrue(spinner(ptr) instanceof ProgressBar);
		assertEquals(View.VISIBLE, spinner(ptr).getVisibility());
	}

	@Test
	public void drawerOpensEverySectionWithItsTitle() {
		MyActivity activity = start();
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		// Titles and screen classes are parallel arrays indexed by drawer row.
		String[] titles = { "世界广场", "个人中心", "登录", "反馈", "关于软件", "我的列表", "收藏", "草稿" };
		Class<?>[] screens = { GarviroToMe.class, PersonCenter.class, LoginFragment.class, FeedBack.class,
				AbountUsFragment.class, MyList.class, MarkList.class, DraftFragment.class };
		assertEquals(8, drawer.getAdapter().getCount());
		assertEquals("世界广场", title(activity));
		// Walks from the last row down to row 0, so the loop ends on the feed, which the re-pick
		// check below relies on. Each pick leaves one screen on the stack, and that screen is also
		// the container's fragment.
		for (int i = screens.length - 1; i >= 0; i--) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			pickSection(activity, i);
			assertTrue(screens[i].isInstance(top(activity)));
			assertSame(top(activity), activity.getSupportFragmentManager().findFragmentById(R.id.container));
			assertEquals(1, activity.getPop().size());
			assertEquals(titles[i], title(activity));
		}

		// The open section picked again stays as it is.
		BaseFragment feed = top(activity);
		pickSection(activity, 0);
		assertSame(feed, top(activity));
	}

	@Test
	public void addMenuOpensComposeAndBackClosesIt() {
		MyActivity activity = start();
		BaseFragment feed = top(activity);
		// The add item pushes the compose screen and hides the feed without removing it, so back
		// can show the same feed instance again.
		shadowOf(activity).clickMenuItem(R.id.action_add);
		idle();
		assertTrue(top(activity) instanceof AddMessageFragment);
		assertEquals("私密说说", title(activity));
		assertTrue(feed.isHidden());

		// When back pops a screen, onKeyDown returns true, consuming the key, and the activity
		// keeps running.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertSame(feed, top(activity));
		assertFalse(feed.isHidden());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backOnTheLastScreenAsksFirstAndLeavesOnASecondPressWithinTwoSeconds() throws Exception {
		MyActivity activity = start();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// On the only screen, the first back is not consumed and shows only the toast.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, down));
		assertToast("再按一次退出程序");
		assertFalse(activity.isFinishing());

		// The second press is sent as a down and then an up through dispatchKeyEvent, and it
		// finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedShowsItsHeaderThenTheMessagesNewestFirstOrTheEmptyText() {
		MyActivity empty = start();
		GarviroToMe feed = (GarviroToMe) top(empty);
		// With no records, the empty text shows and the list is hidden, yet the adapter still
		// counts one row, the header.
		assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.tvNone).getVisibility());
		assertEquals(View.GONE, list(empty).getVisibility());
		assertEquals(1, list(empty).getAdapter().getCount());
		// Finishing lets a second activity start after the two seeds. The statics are not cleared
		// in between.
		empty.finish();

		seed("u-old", "someone", "older", 1000, 0);
		seed("u-new", "someone", "newer", 2000, 0);
		MyActivity activity = start();
		ListView list = list(activity);
		assertEquals(View.GONE, top(activity).getView().findViewById(R.id.tvNone).getVisibility());
		// Two messages plus the header at position 0 give 3 rows. The header is view type 0 with a
		// null item, messages are type 1, and the later date comes first.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(2, list.getAdapter().getViewTypeCount());
		assertEquals(0, list.getAdapter().getItemViewType(0));
		assertNull(list.getAdapter().getItem(0));
		assertEquals(1, list.getAdapter().getItemViewType(2));

		ViewPager header = (ViewPager) row(list, 0).findViewById(R.id.vp);
		assertEquals(2, header.getAdapter().getCount());
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) header.getAdapter()).getItem(0) instanceof AdPager);
		assertEquals("newer", message(list, 1));
		assertEquals("older", message(list, 2));
		assertEquals(2, header.getChildCount());

		// The feed opened again shows its header's pages again.
		pickSection(activity, 1);
		// Leaving for the person centre and picking the feed again rebuilds it. Its header pager
		// must then lay out both pages again rather than come back with no children.
		pickSection(activity, 0);
		header = (ViewPager) row(list(activity), 0).findViewById(R.id.vp);
		assertEquals(2, header.getChildCount());
	}

	@Test
	public void collectTogglesTheIconAndTheMessageShowsInMarksAndThePersonCentre() throws Exception {
		seed("u-1", "someone", "hello", 1000, 0);
		MyActivity activity = start();
		View row = row(list(activity), 1);
		// ic_2 is the uncollected icon and ic_2_p the collected one.
		assertEquals(R.drawable.ic_2, drawable(row.findViewById(R.id.vItem1)));

		// Each click on the item area flips the record's mark and its icon. Three clicks go
		// collected, uncollected, collected, leaving one collected record for the lists below.
		click(row, R.id.rlItem1);
		assertToast("已收藏");
		assertEquals(R.drawable.ic_2_p, drawable(row.findViewById(R.id.vItem1)));
		click(row, R.id.rlItem1);
		assertToast("取消收藏");
		assertEquals(R.drawable.ic_2, drawable(row.findViewById(R.id.vItem1)));
		assertEquals(0, GarviroData.getMarkNum());
		click(row, R.id.rlItem1);
		assertEquals(1, GarviroData.getMarkNum());

		// Row 6 is the collected list, and row 1 the person centre whose count is then checked.
		pickSection(activity, 6);
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("hello", message(list(activity), 0));
		assertEquals(R.drawable.ic_2_p, drawable(row(list(activity), 0).findViewById(R.id.vItem1)));

		pickSection(activity, 1);
		assertEquals("1", ((TextView) top(activity).getView().findViewById(R.id.tvMarkNum)).getText().toString());
	}

	@Test
	public void returningFromTheDetailHandsTheResultToTheFeedWhichReloads() {
		seed("u-1", "someone", "hello", 1000, 0);
		MyActivity activity = start();
		GarviroToMe feed = (GarviroToMe) top(activity);
		// Clicking the message text opens the detail with the feed's request code. That code is
		// what lets the result come back to the feed on return.
		click(row(list(activity), 1), R.id.tvMessage);
		assertTrue(top(activity) instanceof MessageDetail);
		assertEquals(GarviroToMe.RC_GO_TO_DETAIL, top(activity).getRequestCode());

		// Collected on the detail screen: the feed's row only learns of it by reloading.
		ListView detail = (ListView) top(activity).getView().findViewById(R.id.list);
		// In the detail's own list the message sits at row 0.
		click(row(detail, 0), R.id.rlItem1);
		assertEquals(1, GarviroData.getMarkNum());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertSame(feed, top(activity));
		// After back, the item at row 1 is a record read again with mark 1, not the object shown
		// before.
		assertEquals(1, ((GarviroData) list(activity).getAdapter().getItem(1)).getMark());
		assertEquals(R.drawable.ic_2_p, drawable(row(list(activity), 1).findViewById(R.id.vItem1)));
	}

	@Test
	public void pullingTheFeedDownRefreshesItFromTheServer() throws Exception {
		MyActivity activity = start();
		PullToRefreshLayout ptr = (PullToRefreshLayout) top(activity).getView().findViewById(R.id.ptr_layout);

		// Saved only through save(activity) and not locally, after the feed has loaded empty. The
		// feed can show it only after a refresh.
		GarviroData sent = new GarviroData();
		sent.setUuid("u-server");
		sent.setMessage("from the server");
		sent.setDate(3000);
		sent.save(activity);
		idle();

		// A short pull does not refresh.
		pull(ptr, 0.2f);
		assertEquals(View.GONE, spinner(ptr).getVisibility());

		// Eight tenths of the height passes the refresh threshold, which lies somewhere above the
		// short pull's two tenths.
		pull(ptr, 0.8f);
		assertRefreshingShown(ptr);
		waitForRefresh(ptr);
		// The download can land after the bar hides. The row count is therefore polled up to 100
		// times at 20 ms until the header and the one record give 2.
		for (int i = 0; i < 100 && list(activity).getAdapter().getCount() < 2; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(View.VISIBLE, list(activity).getVisibility());
		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals("from the server", message(list(activity), 1));
	}

	@Test
	public void myListShowsThisUsersMessagesAndMarksTheCollectedBothPullToRefresh() throws Exception {
		// The database is opened before the current user's uuid is read and used as the owner of
		// the first record.
		Frame.getInstance().getDB();
		String me = GlobalInfo.getInstance().getUser().getUuid();
		seed("u-mine", me, "mine", 1000, 0);
		seed("u-other", "someone", "other", 2000, 0);
		seed("u-marked", "someone", "marked", 3000, 1);
		MyActivity activity = start();

		pickSection(activity, 5);
		// Only the record owned by the current user shows, with no header row, so it is the one
		// row, at position 0.
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("mine", message(list(activity), 0));
		// The comment count opens the message's detail, as its row area does.
		click(row(list(activity), 0), R.id.vItem2);
		assertTrue(top(activity) instanceof MessageDetail);
		// remove() takes the detail off directly, without back, so my list is on top again for the
		// pull.
		top(activity).remove();
		idle();
		PullToRefreshLayout ptr = (PullToRefreshLayout) top(activity).getView().findViewById(R.id.ptr_layout);
		pull(ptr, 0.8f);
		assertRefreshingShown(ptr);
		waitForRefresh(ptr);

		pickSection(activity, 6);
		// Only the record seeded with mark 1 shows in the collected list.
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("marked", message(list(activity), 0));
		ptr = (PullToRefreshLayout) top(activity).getView().findViewById(R.id.ptr_layout);
		pull(ptr, 0.8f);
		assertRefreshingShown(ptr);
		waitForRefresh(ptr);
	}

	@Test
	public void personCentreCountsOpensItsListsSharesAndLogsOut() {
		Frame.getInstance().getDB();
		// A stored user name and a new init give a valid user. The uuid read back owns two of the
		// records.
		UserProfile.put(UserProfile.KEY_USER_NAME, "13800000000");
		GlobalInfo.getInstance().init();
		String uuid = UserProfile.get(UserProfile.KEY_UUID);
		seed("u-1", uuid, "one", 1000, 1);
		seed("u-2", uuid, "two", 2000, 0);
		seed("u-3", "someone", "three", 3000, 0);
		DraftData draft = new DraftData();
		draft.setUuid("d-1");
		draft.setMessage("draft");
		draft.saveLocal();
		MyActivity activity = start();

		pickSection(activity, 1);
		PersonCenter centre = (PersonCenter) top(activity);
		View view = centre.getView();
		// The counts follow from the seeds: one collected record, two owned by this user and one
		// draft.
		assertEquals("1", ((TextView) view.findViewById(R.id.tvMarkNum)).getText().toString());
		assertEquals("2", ((TextView) view.findViewById(R.id.tvListNum)).getText().toString());
		assertEquals("1", ((TextView) view.findViewById(R.id.tvDraftNum)).getText().toString());
		assertEquals("13800000000", ((TextView) view.findViewById(R.id.tvUser)).getText().toString());

		int[] items = { R.id.item1, R.id.item2, R.id.item3 };
		Class<?>[] opened = { MarkList.class, MyList.class, DraftFragment.class };
		// Each item pushes its list over the centre, making the stack two deep, and back returns
		// to the same centre instance.
		for (int i = 0; i < items.length; i++) {
			click(view, items[i]);
			assertTrue(opened[i].isInstance(top(activity)));
			assertEquals(2, activity.getPop().size());
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			idle();
			assertSame(centre, top(activity));
		}

		// The share action shows a ChooserShare dialog. It is dismissed before the exit click.
		centre.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ChooserShare);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// Exit clears the stored name, changes the uuid and leaves no valid user. It then resets
		// to the feed with its title, and the person centre can still be opened afterwards.
		click(view, R.id.tvExit);
		assertNull(UserProfile.get(UserProfile.KEY_USER_NAME));
		assertNotEquals(uuid, UserProfile.get(UserProfile.KEY_UUID));
		assertFalse(GlobalInfo.getInstance().isValidUser());
		assertTrue(top(activity) instanceof GarviroToMe);
		assertSame(top(activity), activity.getSupportFragmentManager().findFragmentById(R.id.container));
		assertEquals("世界广场", title(activity));
		pickSection(activity, 1);
		assertTrue(top(activity) instanceof PersonCenter);
	}

	@Test
	public void aboutShowsTheAppsVersion() {
		MyActivity activity = start();
		pickSection(activity, 4);
		assertTrue(top(activity) instanceof AbountUsFragment);
		assertEquals("版本 1.0", ((TextView) top(activity).getView().findViewById(R.id.tvVersion)).getText().toString());
	}
}
