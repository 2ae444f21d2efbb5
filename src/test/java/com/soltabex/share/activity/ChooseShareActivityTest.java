/*
 * Drives ChooseShareActivity through the intent that openShareDialog starts from a plain host
 * activity, with a Recorder as the listener. Taps on the grid pick destinations, and the tests
 * read the listener's events and the static Tencent.lastShare to see what each tap did. The
 * assertions tie grid positions to share types: 0 gives 12, 1 gives 13, 2 gives 3, 3 gives 7, 4
 * gives 6 and 5 gives 4.
 */
package com.soltabex.share.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.soltabex.share.R;
import com.soltabex.share.Recorder;
import com.soltabex.share.data.ShareData;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ChooseShareActivity as openShareDialog starts it: the grid of six, the shares it makes at once,
 * the weibo screen it opens and the results that come back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseShareActivityTest {
	/**
	 * JUnit makes a new test object for each test, so each test starts with an empty event list.
	 */
	private final Recorder mListener = new Recorder();

	/**
	 * Tencent's static fields outlive a test in this JVM; clearing them keeps an earlier share or
	 * preset answer from leaking into the next test.
	 */
	@Before
	public void reset() {
		Tencent.nextAnswer = null;
		Tencent.lastShare = null;
	}

	/**
	 * Builds the activity from the intent openShareDialog actually started, so it gets the same
	 * extras it would get on a device.
	 */
	private ChooseShareActivity open(ShareData data) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChooseShareActivity.openShareDialog(host, data, mListener);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(ChooseShareActivity.class, intent).setup().get();
	}

	/**
	 * Each tap opens a fresh activity with the same text, link and image, and passes the position
	 * as the row id too.
	 */
	private ChooseShareActivity tap(int position) {
		ChooseShareActivity activity = open(new ShareData("今天天气不错", "http://example.com/a", "/sdcard/a.jpg"));
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return activity;
	}

	@Test
	public void showsTheSixDestinationsAndClosesOnTheBackground() {
		ChooseShareActivity activity = open(new ShareData());
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		String[] names = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemText)).getText().toString();
		}
		assertArrayEquals(new String[] { "微信", "朋友圈", "新浪微博", "QQ", "QQ空间", "腾讯微博" }, names);
		activity.findViewById(R.id.rootView).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void weChatWithoutTheAppReportsItIsNotInstalled() {
		// No WeChat app is installed here, so both WeChat destinations report an error with their
		// own type, and the activity closes.
		assertTrue(tap(0).isFinishing());
		tap(1);
		assertEquals(Arrays.asList("error 您还没有安装微信 12", "error 您还没有安装微信 13"), mListener.events);
	}

	@Test
	public void qqAndQZoneShareWithTheLogoFromTheAssets() throws Exception {
		assertTrue(tap(3).isFinishing());
		Bundle share = Tencent.lastShare;
		assertEquals("寻伴分享", share.getString("title"));
		assertEquals("今天天气不错", share.getString("summary"));
		assertEquals("http://example.com/a", share.getString("targetUrl"));
		File logo = new File(share.getString("imageLocalUrl"));
		// The image path points to a byte-for-byte copy of the asset logo, not to the share's own
		// image path.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/share_logo.jpg")), Files.readAllBytes(logo.toPath()));

		tap(4);
		// QZone takes the same file, as a one-item list.
		assertEquals(Arrays.asList(logo.getPath()), Tencent.lastShare.getStringArrayList("imageUrl"));
		assertEquals(Arrays.asList("success 7", "success 6"), mListener.events);
	}

	@Test
	public void weiboDestinationsOpenTheEditorAndItsResultsReachTheListener() {
		// Each case holds the grid position, the type expected on the editor's ShareData, and the
		// result code sent back.
		int[][] cases = { { 2, 3, ChooseShareActivity.RESULT_ON_SUCCESS }, { 5, 4, ChooseShareActivity.RESULT_ON_FAIL },
				{ 2, 3, ChooseShareActivity.RESULT_ON_CANCEL } };
		for (int[] c : cases) {
			ChooseShareActivity activity = tap(c[0]);
			Intent editor = shadowOf(activity).getNextStartedActivity();
			assertEquals(WeiboShareOutGo.class.getName(), editor.getComponent().getClassName());
			assertEquals(c[1], ((ShareData) editor.getSerializableExtra(WeiboShareOutGo.SHARE_DATA)).getType());
			// The result carries the type and a message; only the failure result turns the message
			// into an event.
			Intent result = new Intent().putExtra(ChooseShareActivity.TYPE, c[1]).putExtra(ChooseShareActivity.ERROR_MESSAGE, "网络错误");
			shadowOf(activity).receiveResult(editor, c[2], result);
			assertTrue(activity.isFinishing());
		}
		assertEquals(Arrays.asList("success 3", "error 网络错误 4", "cancel 3"), mListener.events);
	}

	@Test
	public void shareDataWithATypeSharesAtOnce() {
		ShareData data = new ShareData("hi", "http://example.com", null);
		// With a type already set, the activity shares during setup and closes without waiting for
		// a tap.
		data.setType(7);
		assertTrue(open(data).isFinishing());
		assertEquals("hi", Tencent.lastShare.getString("summary"));
		assertEquals(Arrays.asList("success 7"), mListener.events);
	}
}
