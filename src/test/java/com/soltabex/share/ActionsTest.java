/*
 * Drives the share actions the way screens do. doAuth starts AuthActivity from a host activity,
 * and runAuthScreen builds that screen from the recorded intent. Tencent.nextAnswer sets the
 * answer the next Tencent call gives, and Tencent.lastShare records the last share. Every answer
 * reaches mListener as an event string: the outcome, any detail, then the action's type number (7,
 * 6, 4, 3 and 12 in these tests).
 */
package com.soltabex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soltabex.share.controller.WCShareController;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.weibo.WeiboCenter;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The actions as the library's screens use them: QQ, QZone and TencentWB (BaseQQ's sign-in, user
 * info and share answers), the refusal of no data, and SinaWeibo's user info.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
	/**
	 * Records each answer in order, along with the last signed-in account; all calls in one test
	 * share it.
	 */
	private final Recorder mListener = new Recorder();
	private Activity mHost;

	/** No QQ session, no saved account and no set answer, as on a new install. */
	@Before
	public void newInstall() throws Exception {
		// setup() takes the host to the resumed state so it can start the sign-in screen.
		mHost = Robolectric.buildActivity(Activity.class).setup().get();
		// Logging out drops any QQ session left by an earlier test, and a null nextAnswer makes
		// the next call succeed.
		Tencent.createInstance("YOUR_QQ_APP_ID", mHost).logout(mHost);
		Tencent.nextAnswer = null;
		// Clears the static store of saved accounts, so no earlier sign-in is found.
		Field saved = WeiboData.class.getDeclaredField("sSaved");
		saved.setAccessible(true);
		((Map<?, ?>) saved.get(null)).clear();
	}

	/** Runs the screen that doAuth opened; true when it closed itself. */
	private boolean runAuthScreen() {
		// Takes the intent doAuth started and checks that it targets AuthActivity before building
		// that screen.
		Intent intent = shadowOf(mHost).getNextStartedActivity();
		assertEquals(WCShareController.AuthActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WCShareController.AuthActivity.class, intent).setup().get().isFinishing();
	}

	private boolean auth(Object answer) {
		// The answer is set before doAuth because the sign-in made by the auth screen consumes it.
		Tencent.nextAnswer = answer;
		WCShareController.doAuth(mHost, 7, mListener);
		return runAuthScreen();
	}

	@Test
	public void qqSignInSavesTheAccountAndEveryAnswerClosesItsScreen() {
		assertTrue(auth(null));
		WeiboData account = mListener.lastAccount;
		// A successful sign-in saves an activated type-7 account. getItemByType returns that same
		// object, and for type 3, with nothing saved, it gives an inactive item of that type.
		assertTrue(account.getType() == 7 && account.isActivated());
		WeiboCenter.getItemByType(mHost, 7, data -> assertSame(account, data));
		WeiboCenter.getItemByType(mHost, 3, data -> assertTrue(data.getType() == 3 && !data.isActivated()));

		assertTrue(auth(Tencent.CANCEL));
		assertTrue(auth(new UiError("denied")));
		// A JSON answer with a nonzero ret reports its msg. "<html>" is not JSON, so its error
		// text is not fixed and is only matched by pattern.
		assertTrue(auth("{\"ret\":100044,\"msg\":\"bad sign\"}"));
		assertTrue(auth("<html>"));
		assertEquals(Arrays.asList("success 7", "cancel 7", "error denied 7", "error bad sign 7"), mListener.events.subList(0, 4));
		assertTrue(mListener.events.get(4).matches("error .+ 7"));

		// Sina signs in elsewhere: its screen closes at once and nothing answers.
		WCShareController.doAuth(mHost, 3, mListener);
		// For type 3 the screen closes at once, and the event count stays at the five above.
		assertTrue(runAuthScreen());
		assertEquals(5, mListener.events.size());
	}

	@Test
	public void userInfoAndShareAnswersMapToTheListener() {
		QZone zone = new QZone(mHost);
		// Before sign-in QZone refuses with "尚未授权". After it, the nickname is "QQ" plus the first
		// six characters of the openId.
		zone.getUserInfo(mListener);
		auth(null);
		String nickname = "QQ" + Tencent.createInstance("YOUR_QQ_APP_ID", mHost).getOpenId().substring(0, 6);
		zone.getUserInfo(mListener);
		Object[] answers = { "{\"ret\":1,\"msg\":\"no\"}", new UiError("down"), Tencent.CANCEL };
		for (Object answer : answers) {
			Tencent.nextAnswer = answer;
			zone.getUserInfo(mListener);
		}
		// For a QQ share, a ret error reports the whole JSON text, not just its msg as QZone does.
		for (Object answer : answers) {
			Tencent.nextAnswer = answer;
			new QQ(mHost).share(new ShareData("hi", null, null), mListener);
		}
		// Every action refuses null share data with the same message and its own type number.
		new QQ(mHost).share(null, mListener);
		zone.share(null, mListener);
		new WeiXin(mHost).share(null, mListener);
		assertEquals(Arrays.asList("error 尚未授权 6", "success 7", "success " + nickname + " 6", "error no 6",
				"error down 6", "cancel 6", "error {\"ret\":1,\"msg\":\"no\"} 7", "error down 7", "cancel 7",
				"error 分享的内容不能为空 7", "error 分享的内容不能为空 6", "error 分享的内容不能为空 12"), mListener.events);
	}

	@Test
	public void tencentWeiboSignsInFirstThenSends() {
		TencentWB weibo = new TencentWB(mHost);
		weibo.share(new ShareData("第一条", null, null), mListener);
		// A share without a session first opens the sign-in screen and reports nothing until that
		// screen runs; then the content goes out. The second share goes out directly.
		assertTrue(mListener.events.isEmpty() && runAuthScreen());
		assertEquals("第一条", Tencent.lastShare.getString("content"));
		weibo.share(new ShareData("第二条", null, null), mListener);
		assertEquals("第二条", Tencent.lastShare.getString("content"));
		// Empty content is refused with "参数错误"; null data gets the empty-content message.
		weibo.share(new ShareData("", null, null), mListener);
		weibo.share(null, mListener);
		assertEquals(Arrays.asList("success 4", "success 4", "error 参数错误 4", "error 分享的内容不能为空 4"), mListener.events);
	}

	@Test
	public void sinaUserInfoAnswersAtOnceThenWithTheNickname() throws Exception {
		// Saves a type-3 account with token T and uid 42, which the user-info request sends.
		WeiboData account = new WeiboData();
		account.setType(3);
		account.setToken("T");
		account.setSourceAccount("42");
		account.save();
		try (LocalHttps server = new LocalHttps()) {
			server.answer = "{\"screen_name\":\"小明\"}";
			new SinaWeibo(mHost).getUserInfo(mListener);
			// The first answer comes at once with an empty nickname; the second comes after the
			// request and carries screen_name.
			assertEquals(Arrays.asList("success  3", "success 小明 3"), mListener.await(2));
			assertEquals("GET /2/users/show.json?access_token=T&uid=42\n", server.requests.get(0));

			// An error_code answer gives "未知错误". await(4) waits for the fourth event in total,
			// which is that error.
			server.answer = "{\"error_code\":21327}";
			new SinaWeibo(mHost).getUserInfo(mListener);
			assertEquals("error 未知错误 3", mListener.await(4).get(3));
		}
	}
}
