/*
 * Runs MyActivity's screens against the static tables of the Bmob classes and checks both those
 * tables and the local stores after each action. The helpers read a table by reflection, wait for
 * worker threads by idling the main looper, and put rows on the server before the activity starts.
 * The screen helpers come from MyActivityScreensTest, whose newProcess resets state before every
 * test.
 */
package garviro.somfy.com.xunburden;

import static garviro.somfy.com.xunburden.MyActivityScreensTest.assertToast;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.click;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.idle;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.list;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.message;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.pickSection;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.row;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.seed;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.start;
import static garviro.somfy.com.xunburden.MyActivityScreensTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovia.GlobalInfo;
import com.quavovia.UserProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garviro.somfy.com.xunburden.data.Comments;
import garviro.somfy.com.xunburden.data.DraftData;
import garviro.somfy.com.xunburden.data.GarviroData;
import garviro.somfy.com.xunburden.data.NickName;
import garviro.somfy.com.xunburden.data.UserInfo;
import garviro.somfy.com.xunburden.message.MessageDetail;

/**
 * The screens that talk to the Bmob server (its stand-in in stubs/cn/bmob/v3): compose, the feed's
 * download, praise, comments, sign up, login, feedback and sending a draft, each from MyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServerTest {

	@Before
	public void newProcess() throws Exception {
		// Reuses MyActivityScreensTest's reset through a fresh instance of it.
		new MyActivityScreensTest().newProcess();
	}

	/** The rows the server holds in a table, each a map of field name to value. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> table(String name) throws Exception {
		// sTables is a static map from table name to rows. A table never written gives a new empty
		// list that is not stored back, so adding to it changes nothing.
		Field tables = Class.forName("cn.bmob.v3.BmobObject").getDeclaredField("sTables");
		tables.setAccessible(true);
		List<Map<String, Object>> rows = ((Map<String, List<Map<String, Object>>>) tables.get(null)).get(name);
		return rows == null ? new ArrayList<Map<String, Object>>() : rows;
	}

	/** Idles the main looper until the condition holds, as answers of worker threads arrive. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds of 10 ms; the last call asserts, so a timeout fails the test.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.call());
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Saves the row on the server only; the local store gets it through the app's download, as the
	 * later tests' local counts show.
	 */
	static GarviroData onServer(String uuid, String owner, String message, long date) {
		GarviroData data = new GarviroData();
		data.setUuid(uuid);
		data.setOwner(owner);
		data.setMessage(message);
		data.setDate(date);
		data.save(RuntimeEnvironment.getApplication());
		return data;
	}

	@Test
	public void composeSendsTheMessageToTheServerAndKeepsItLocallyButNotAnEmptyOne() throws Exception {
		MyActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_add);
		idle();
		View compose = top(activity).getView();
		click(compose, R.id.vSend);
		assertToast("发送的信息内容不能为空");
		// An empty message is refused and nothing reaches the server.
		assertEquals(0, table("GarviroData").size());

		type(compose, R.id.etPhone, "13800000000");
		type(compose, R.id.etContent, "hello server");
		click(compose, R.id.vSend);
		assertToast("发送成功");
		assertTrue(top(activity) instanceof GarviroToMe);
		assertEquals(1, table("GarviroData").size());
		Map<String, Object> sent = table("GarviroData").get(0);
		// The phone field is stored as the receiver, and the owner is the device's uuid from
		// UserProfile.
		assertEquals("hello server", sent.get("mMessage"));
		assertEquals("13800000000", sent.get("mReceiver"));
		assertNotNull(sent.get("mOwner"));
		assertEquals(UserProfile.get(UserProfile.KEY_UUID), sent.get("mOwner"));
		// The local copy shares the server row's uuid.
		assertEquals(sent.get("mUuid"), GarviroData.getTotalData().get(0).getUuid());

		// The device's uuid, stored at the start, stays the owner: 我的列表 still lists it.
		pickSection(activity, 4);
		pickSection(activity, 5);
		assertEquals("hello server", message(list(activity), 0));
	}

	@Test
	public void theFeedDownloadsTheServersMessagesNewestFirstAfterItsHeader() throws Exception {
		onServer("u-old", "someone", "older", 1000);
		onServer("u-new", "someone", "newer", 2000);
		final MyActivity activity = start();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Three rows: a header at 0, then the two messages, newest first.
				return list(activity).getAdapter().getCount() == 3;
			}
		});
		assertEquals("newer", message(list(activity), 1));
		assertEquals("older", message(list(activity), 2));
		assertEquals(2, GarviroData.getTotalData().size());
		assertTrue(UserProfile.get(UserProfile.KEY_DOWN_LOAD, 0L) > 0);
	}

	@Test
	public void myListDownloadsOnlyWhatIsNewerThanTheLastDownload() throws Exception {
		final MyActivity activity = start();
		// The feed's own download at the start moves the mark first.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return UserProfile.get(UserProfile.KEY_DOWN_LOAD, 0L) > 0;
			}
		});
		// With the mark at 1500, only the row dated 2000 is newer.
		UserProfile.put(UserProfile.KEY_DOWN_LOAD, 1500L);
		String me = UserProfile.get(UserProfile.KEY_UUID);
		onServer("u-old", me, "before", 1000);
		onServer("u-new", me, "after", 2000);
		pickSection(activity, 5);
		((MyList) top(activity)).downLoadGarviro();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(activity).getAdapter().getCount() == 1;
			}
		});
		assertEquals("after", message(list(activity), 0));
		assertEquals(1, GarviroData.getTotalData().size());
		// After the download, the mark has moved past 1500.
		assertTrue(UserProfile.get(UserProfile.KEY_DOWN_LOAD, 0L) > 1500);
	}

	@Test
	public void praiseChangesTheCountAndIconAndSavesItLocallyAndOnTheServer() throws Exception {
		seed("u-1", "someone", "hello", 1000, 0);
		MyActivity activity = start();
		View row = row(list(activity), 1);
		click(row, R.id.rlItem3);
		assertToast("已赞");
		assertEquals("1", text(row, R.id.vItem3));
		assertEquals(R.drawable.ic_1_p, MyActivityScreensTest.drawable(row.findViewById(R.id.iv3)));
		assertEquals(1, GarviroData.getGarviroDataById("u-1").getPraiseNum());
		Map<String, Object> saved = table("GarviroData").get(0);
		assertEquals("u-1", saved.get("mUuid"));
		// The server row's counts come back as longs.
		assertEquals(1L, saved.get("mPraiseNum"));
		assertEquals(1L, saved.get("mPraise"));
	}

	static void comment(String messageId, String userId, String content) {
		Comments comments = new Comments();
		comments.setMessageId(messageId);
		comments.setUserId(userId);
		comments.setContent(content);
		comments.save(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theDetailListsItsCommentsAndAPostedOneRaisesTheCountOnce() throws Exception {
		seed("u-1", "owner", "hello", 1000, 0);
		// Two comments belong to u-1 and one to another message, so the detail shows two.
		comment("u-1", "owner", "first");
		comment("u-2", "someone", "elsewhere");
		comment("u-1", "someone", "second");
		MyActivity activity = start();
		click(row(list(activity), 1), R.id.tvMessage);
		assertTrue(top(activity) instanceof MessageDetail);
		final View detail = top(activity).getView();
		final ListView comments = (ListView) detail.findViewById(R.id.list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Four rows: two above the comments, then the two comments in order.
				return comments.getAdapter() != null && comments.getAdapter().getCount() == 4;
			}
		});
		// The owner's comment is labelled as the poster's floor, while the others show the
		// commenter's nickname.
		assertEquals("1楼 . 楼主", text(row(comments, 2), R.id.tvName));
		assertEquals("2楼 . " + NickName.getNickName("someone").getNick(), text(row(comments, 3), R.id.tvName));
		assertEquals("second", text(row(comments, 3), R.id.tvContent));

		// Each post adds a row and a server comment, clears the field and raises the message's
		// count by one.
		for (String content : new String[] { "third", "fourth" }) {
			type(detail, R.id.edit, content);
			click(detail, R.id.vPost);
		}
		assertEquals(6, comments.getAdapter().getCount());
		assertEquals("fourth", text(comments.getAdapter().getView(5, null, comments), R.id.tvContent));
		assertEquals(5, table("Comments").size());
		assertEquals("", text(detail, R.id.edit));
		// Both posts count; the three comments put on the server beforehand do not.
		assertEquals(2, GarviroData.getGarviroDataById("u-1").getCommentNum());
		// The message went to the server on the first post and was updated in place on the second.
		assertEquals(1, table("GarviroData").size());
		assertEquals(2L, table("GarviroData").get(0).get("mCommentNum"));
	}

	@Test
	public void signUpChecksTheFormAndStoresTheUserWithThisDevicesUuid() throws Exception {
		MyActivity activity = start();
		pickSection(activity, 2);
		click(top(activity).getView(), R.id.vRes);
		assertTrue(top(activity) instanceof SignUpFragment);
		View form = top(activity).getView();
		type(form, R.id.etPhone, "1380000");
		click(form, R.id.vSignUp);
		// Seven digits fail the 11-digit check; below, five password characters fail the
		// six-character minimum, and nothing reaches UserInfo.
		assertToast("请输入正确的11位手机号码");
		type(form, R.id.etPhone, "13800000000");
		type(form, R.id.etPassword, "12345");
		click(form, R.id.vSignUp);
		assertToast("密码不能少于6位");
		assertEquals(0, table("UserInfo").size());

		type(form, R.id.etPassword, "123456");
		click(form, R.id.vSignUp);
		assertToast("注册成功");
		Map<String, Object> user = table("UserInfo").get(0);
		assertEquals("13800000000", user.get("account"));
		assertEquals("123456", user.get("password"));
		// The new user takes GlobalInfo's uid, which is the device's uuid.
		assertEquals(GlobalInfo.getInstance().getUid(), user.get("uuid"));
	}

	@Test
	public void loginChecksTheFormAndSignsInOnlyWithTheRightPassword() throws Exception {
		// An account on the server whose uuid differs from the device's, so a successful login
		// shows as the uuid switching.
		UserInfo user = new UserInfo();
		user.setAccount("13800000000");
		user.setPassword("123456");
		user.setUuid("uuid-of-the-account");
		user.save(RuntimeEnvironment.getApplication());
		MyActivity activity = start();
		pickSection(activity, 2);
		View form = top(activity).getView();
		type(form, R.id.etPhone, "138");
		click(form, R.id.vLogin);
		assertToast("请输入正确的11位手机号码");

		type(form, R.id.etPhone, "13800000000");
		type(form, R.id.etPassword, "654321");
		click(form, R.id.vLogin);
		// A wrong password fails, and the login form stays on top.
		assertToast("登录失败");
		assertTrue(top(activity) instanceof LoginFragment);

		type(form, R.id.etPassword, "123456");
		click(form, R.id.vLogin);
		assertToast("登录成功");
		// A login copies the account's uuid and phone into UserProfile and GlobalInfo, and returns
		// to GarviroToMe.
		assertEquals("uuid-of-the-account", UserProfile.get(UserProfile.KEY_UUID));
		assertEquals("13800000000", UserProfile.get(UserProfile.KEY_USER_NAME));
		assertEquals("uuid-of-the-account", GlobalInfo.getInstance().getUid());
		assertTrue(top(activity) instanceof GarviroToMe);
	}

	@Test
	public void feedbackNeedsContentAndIsStoredOnTheServer() throws Exception {
		MyActivity activity = start();
		pickSection(activity, 3);
		View form = top(activity).getView();
		click(form, R.id.vSend);
		assertToast("反馈内容不能为空");
		// No row is stored when the content is empty.
		assertEquals(0, table("FeedBackData").size());

		type(form, R.id.etPhones, "13800000000");
		type(form, R.id.etContent, "nice app");
		click(form, R.id.vSend);
		assertToast("反馈成功");
		assertEquals("nice app", table("FeedBackData").get(0).get("mContents"));
		assertEquals("13800000000", table("FeedBackData").get(0).get("mPhone"));
	}

	@Test
	public void aSentDraftGoesToTheServerAndTheFeedAndLeavesTheDrafts() throws Exception {
		MyActivity activity = start();
		DraftData draft = new DraftData();
		draft.setUuid("d-1");
		draft.setMessage("drafted");
		draft.setReceiver("13800000000");
		// Kept only locally, where the drafts list finds it.
		draft.saveLocal();
		pickSection(activity, 7);
		// Kept to check that sending returns to this same fragment.
		DraftFragment drafts = (DraftFragment) top(activity);
		click(row(list(activity), 0), R.id.tvMessage);
		assertTrue(top(activity) instanceof UseDraftFragment);
		View form = top(activity).getView();
		assertEquals("drafted", text(form, R.id.etContent));

		click(form, R.id.vSend);
		assertToast("发送成功");
		assertEquals(drafts, top(activity));
		// The sent draft is removed from the local drafts.
		assertNull(DraftData.getDraftDataById("d-1"));
		assertEquals("drafted", table("GarviroData").get(0).get("mMessage"));
		assertEquals("drafted", GarviroData.getTotalData().get(0).getMessage());
	}
}
