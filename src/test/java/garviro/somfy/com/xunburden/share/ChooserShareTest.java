/*
 * Tests the share chooser dialog and the weibo share screen it pushes onto the activity's fragment
 * stack. Each choice sets a type number on the ShareData, which the tests read back, and then
 * shares, toasts or opens WeiboShareDetail. Closing that screen must leave the feed fragment
 * captured in setUp on top. The Tencent path goes through a separate sign-in activity before the
 * share is recorded. The Sina path runs a LocalHttps server that records requests and returns a
 * set answer.
 */
package garviro.somfy.com.xunburden.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.soltabex.share.LocalHttps;
import com.soltabex.share.controller.WCShareController;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.listener.IWCShareListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import garviro.somfy.com.xunburden.MyActivity;
import garviro.somfy.com.xunburden.MyActivityScreensTest;
import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

/**
 * The app's share chooser over the feed, and the weibo share screen it opens: Tencent Weibo after
 * signing in, Sina Weibo with a token, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserShareTest {
	private MyActivity mActivity;
	private BaseFragment mOwner;

	/** Drops what Frame, GlobalInfo, the Bmob and QQ stand-ins keep in statics, as at a new start. */
	@Before
	public void newProcess() throws Exception {
		// Reuses another test class's reset, then logs out of QQ and clears any queued answer so
		// each test starts signed out.
		new MyActivityScreensTest().newProcess();
		Context app = RuntimeEnvironment.getApplication();
		Tencent.createInstance("YOUR_QQ_APP_ID", app).logout(app);
		Tencent.nextAnswer = null;

		mActivity = Robolectric.buildActivity(MyActivity.class).setup().get();
		idle();
		// The feed fragment on top before any sharing; tests compare the top against it to confirm
		// the share screen closed.
		mOwner = mActivity.getPop().peek();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast, which may come from a worker thread. */
	private static void assertToast(String expected) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds. The looper is idled each round so a toast
		// posted from another thread gets shown.
		for (int i = 0; i < 500 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** Opens the chooser over the feed as the share menus do. */
	private ChooserShare chooser(ShareData data) {
		// The chooser reads its ShareData from the bundle under WeiboShareDetail's key.
		ChooserShare chooser = new ChooserShare(mActivity, mOwner);
		Bundle bundle = new Bundle();
		bundle.putSerializable(WeiboShareDetail.EXTRA_SHARE_DATA, data);
		chooser.setRequestData(bundle);
		chooser.show();
		return chooser;
	}

	private static void click(ChooserShare chooser, int id) {
		chooser.findViewById(id).performClick();
		idle();
	}

	private WeiboShareDetail detail() {
		assertTrue(mActivity.getPop().peek() instanceof WeiboShareDetail);
		return (WeiboShareDetail) mActivity.getPop().peek();
	}

	@Test
	public void everyChoiceSharesOrSaysSoAndCloses() throws Exception {
		ShareData data = new ShareData("你好", "http://example.com", "");
		// WeChat (12, 13) is shared, item2 is not ready, cancel does nothing, 微博 (3) opens its screen.
		int[][] choices = { { R.id.item0, 12 }, { R.id.item1, 13 }, { R.id.item2, 13 }, { R.id.vCancel, 13 }, { R.id.item3, 3 } };
		// One ShareData runs through all five choices, so a choice that sets no type keeps the
		// previous one: item2 and vCancel still read 13 from item1.
		for (int[] choice : choices) {
			ChooserShare chooser = chooser(data);
			click(chooser, choice[0]);
			assertFalse(chooser.isShowing());
			assertEquals(choice[1], data.getType());
		}
		// Checked after the loop: the message from item2 must still be the latest toast, and
		// item3, clicked last, left WeiboShareDetail on top.
		assertToast("暂不可使用");
		assertEquals("你好", ((TextView) detail().findViewById(R.id.tvContent)).getText().toString());
		// vLeft pops the share screen back to the feed.
		detail().findViewById(R.id.vLeft).performClick();
		idle();
		assertSame(mOwner, mActivity.getPop().peek());
	}

	@Test
	public void tencentWeiboSignsInSendsAndCloses() throws Exception {
		ShareData data = new ShareData("腾讯微博见", "http://example.com", "");
		data.setType(4);
		// Type 4 goes straight to the weibo screen without the chooser and with no listener.
		ShareController.chooseShareType(data, mActivity, (IWCShareListener) null, mOwner);
		idle();
		detail().findViewById(R.id.vRight).performClick();
		// vRight only starts the sign-in activity; the test builds it from the captured intent,
		// since Robolectric does not launch it.
		Intent auth = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(WCShareController.AuthActivity.class.getName(), auth.getComponent().getClassName());
		Robolectric.buildActivity(WCShareController.AuthActivity.class, auth).setup();
		assertToast("分享成功");
		// The shared bundle's content is the ShareData text.
		assertEquals("腾讯微博见", Tencent.lastShare.getString("content"));
		assertSame(mOwner, mActivity.getPop().peek());
	}

	@Test
	public void sinaWeiboPostsWithTheTokenAndStaysWhenThePostFails() throws Exception {
		// A real picture file makes the post a multipart upload that carries its bytes.
		File picture = File.createTempFile("share", ".jpg");
		Files.write(picture.toPath(), "JPEG".getBytes());
		ShareData data = new ShareData("hello weibo", "http://example.com", picture.getPath());
		data.setToken("T");
		try (LocalHttps server = new LocalHttps()) {
			// An error body makes the post fail. The test expects the failure toast with the share
			// screen left open, which detail() checks at the end.
			server.answer = "{\"error_code\":20019,\"error\":\"repeated\"}";
			click(chooser(data), R.id.item3);
			detail().findViewById(R.id.vRight).performClick();
			assertToast("分享失败");
			String request = server.requests.get(0);
			// The request must hit the upload path and carry the picture bytes, the status text
			// and the token T, each as a part body.
			assertTrue(request, request.startsWith("POST /2/statuses/upload.json\n") && request.contains("\r\n\r\nJPEG\r\n")
					&& request.contains("name=\"status\"\r\n\r\nhello weibo\r\n") && request.contains("\r\n\r\nT\r\n"));
			detail();
		}
	}
}
