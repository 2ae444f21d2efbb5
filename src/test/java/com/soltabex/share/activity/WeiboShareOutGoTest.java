/*
 * Opens WeiboShareOutGo and WeiboShare directly with a ShareData extra, and checks the
 * remaining-character prompt, the checks made before sending, and the result set on success.
 * Tencent sends go through WCShareController.AuthActivity, which the tests build from the intent
 * the screen starts; they then idle the main looper so the callbacks run. Sina sends go through
 * LocalHttps, so the request stays on this machine and its multipart body can be read.
 */
package com.soltabex.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltabex.share.LocalHttps;
import com.soltabex.share.R;
import com.soltabex.share.controller.WCShareController;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.data.WeiboData;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeiboShareOutGo as ChooseShareActivity opens it for Tencent Weibo: the text and its count, the
 * checks before sending, the send and back.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareOutGoTest {

	/**
	 * The Tencent instance is static; logging it out before each test makes every Tencent send
	 * start with the sign-in screen.
	 */
	@Before
	public void noSession() {
		Tencent.createInstance("YOUR_QQ_APP_ID", RuntimeEnvironment.getApplication()).logout(null);
		Tencent.nextAnswer = null;
	}

	private static WeiboShareOutGo open(String text) {
		ShareData data = new ShareData(text, "http://example.com", null);
		data.setType(4);
		Intent intent = new Intent().putExtra(WeiboShareOutGo.SHARE_DATA, data);
		return Robolectric.buildActivity(WeiboShareOutGo.class, intent).setup().get();
	}

	private static String count(WeiboShareOutGo activity) {
		return ((TextView) activity.findViewById(R.id.tvCountPrompt)).getText().toString();
	}

	/** The first tap on the text leaves the default text behind; then the field is typed into. */
	private static void type(WeiboShareOutGo activity, String text) {
		EditText edit = (EditText) activity.findViewById(R.id.editText);
		edit.performClick();
		edit.setText(text);
	}

	@Test
	public void showsTheTextAndWhatIsLeftAndMarksTheExcessInRed() {
		WeiboShareOutGo activity = open("你好abc");
		assertEquals("你好abc", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
		// 152 copies of one Chinese character exceed the limit by 12, so the limit is 140 when
		// such a character counts as one; here the five characters count as 4, which leaves 136.
		assertEquals("还可以输入136字", count(activity));
		// With no image path, the image preview is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.weibo_image_share).getVisibility());

		// Replacing the NUL chars of a fresh 152-char array builds 152 copies of the character.
		type(activity, new String(new char[152]).replace('\0', '字'));
		Spanned prompt = (Spanned) ((TextView) activity.findViewById(R.id.tvCountPrompt)).getText();
		assertEquals("已超出12字", prompt.toString());
		// The red span covers only the number, not the words around it.
		ForegroundColorSpan red = prompt.getSpans(0, prompt.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals("12", prompt.subSequence(prompt.getSpanStart(red), prompt.getSpanEnd(red)).toString());
	}

	@Test
	public void refusesEmptyTextAndNoNetworkAndBackCloses() {
		WeiboShareOutGo activity = open("你好");
		// Blank text counts as empty.
		type(activity, "  ");
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("微博内容不能为空", ShadowToast.getTextOfLatestToast());

		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen refuses before any sign-in, stays open and starts
		// nothing.
		shadowOf(network).setActiveNetworkInfo(null);
		type(activity, "你好");
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendsThroughTencentWeiboAndReturnsSuccessWithTheType() {
		WeiboShareOutGo activity = open("你好");
		type(activity, "今天天气不错");
		activity.findViewById(R.id.btnOk).performClick();
		// No QQ session yet: the sign-in screen comes first, and the post follows it.
		Intent auth = shadowOf(activity).getNextStartedActivity();
		// Building the captured sign-in intent runs the sign-in; idling the main looper then
		// delivers the post and its result.
		Robolectric.buildActivity(WCShareController.AuthActivity.class, auth).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("今天天气不错", Tencent.lastShare.getString("content"));
		assertTrue(activity.isFinishing());
		assertEquals(ChooseShareActivity.RESULT_ON_SUCCESS, shadowOf(activity).getResultCode());
		// The result carries the type, 4, so ChooseShareActivity can report it.
		assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra(ChooseShareActivity.TYPE, 0));
	}

	@Test
	public void sinaWithATokenStillChecksTheText() throws Exception {
		// A Sina share with a token but only a space as text; the server is open so any request
		// stays local, yet the blank check must still refuse it.
		ShareData data = new ShareData(" ", null, null);
		data.setType(3);
		data.setToken("T");
		try (LocalHttps server = new LocalHttps()) {
			Intent intent = new Intent().putExtra(WeiboShareOutGo.SHARE_DATA, data);
			Robolectric.buildActivity(WeiboShareOutGo.class, intent).setup().get().findViewById(R.id.btnOk).performClick();
			assertEquals("微博内容不能为空", ShadowToast.getTextOfLatestToast());
		}
	}

	private static WeiboShare weiboShare(ShareData data) {
		return Robolectric.buildActivity(WeiboShare.class, new Intent().putExtra(WeiboShare.SHARE_DATA, data)).setup().get();
	}

	/** WeiboShare sends the given text to the given type: Tencent after sign-in, Sina with the saved account. */
	@Test
	public void weiboShareSendsTheGivenText() throws Exception {
		ShareData data = new ShareData("你好", "http://example.com", null);
		data.setType(4);
		WeiboShare activity = weiboShare(data);
		// vRight is WeiboShare's send control.
		activity.findViewById(R.id.vRight).performClick();
		Robolectric.buildActivity(WCShareController.AuthActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好", Tencent.lastShare.getString("content"));
		assertEquals(ChooseShareActivity.RESULT_ON_SUCCESS, shadowOf(activity).getResultCode());

		// The ShareData below carries no token, so the Sina request relies on this saved account.
		WeiboData account = new WeiboData();
		account.setType(3);
		account.setToken("T");
		account.save();
		// An empty temp file serves as the image, which makes the send multipart.
		File image = File.createTempFile("share", ".jpg");
		data = new ShareData("你好", null, image.getPath());
		data.setType(3);
		activity = weiboShare(data);
		assertEquals("你好", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
		try (LocalHttps server = new LocalHttps()) {
			activity.findViewById(R.id.vRight).performClick();
			// The send completes off the main thread: up to 500 rounds of 10 ms, idling the main
			// looper each time so its result can finish the activity.
			for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The status part of the multipart body holds the text.
			assertTrue(server.requests.get(0).contains("name=\"status\"\r\n\r\n你好\r\n"));
		}
		// The result was set before the server closed, so it can still be read here.
		assertEquals(ChooseShareActivity.RESULT_ON_SUCCESS, shadowOf(activity).getResultCode());
	}
}
