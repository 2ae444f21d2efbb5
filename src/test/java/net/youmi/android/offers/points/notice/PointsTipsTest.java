/*
 * Checks PointsTips.showPointsTips for earned-points orders. A null order shows nothing, and an
 * order gives a long toast of its text only while this app's package is the top task. Each order
 * also gets a notification, whether or not the app is in front.
 */
package net.youmi.android.offers.points.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import net.youmi.android.offers.EarnPointsOrderInfo;
import net.youmi.android.offers.PointsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PointsTipsTest {
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Replaces the running-task list with one task whose top activity is in the given package;
	 * showPointsTips decides on the toast from this.
	 */
	private void setTopPackage(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void appOnTopGetsPointsToastAndOneNotificationPerOrderId() {
		setTopPackage(app.getPackageName());
		// A null order gives neither a toast nor a notification.
		PointsTips.showPointsTips(app, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, notifications.size());

		PointsTips.showPointsTips(app, new EarnPointsOrderInfo("order-1", "获得 10 积分"));
		PointsTips.showPointsTips(app, new EarnPointsOrderInfo("order-1", "获得 10 积分"));
		PointsTips.showPointsTips(app, new EarnPointsOrderInfo("order-2", "获得 5 积分"));
		// Toasts are shown through the main looper, so it is idled before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		Toast toast = ShadowToast.getLatestToast();
		// The latest toast is order-2's, and its view is a plain TextView holding the order text.
		assertEquals("获得 5 积分", ((TextView) toast.getView()).getText().toString());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());

		// A repeated order id replaces its notification; tapping one broadcasts the view-points action.
		assertEquals(2, notifications.size());
		// A notification's id is its order id's hashCode, so both order-1 calls share one id.
		Notification notification = notifications.getNotification("order-2".hashCode());
		assertEquals("获得 5 积分", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(PointsReceiver.getActionName_ViewPoints(app),
				shadowOf(notification.contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void otherAppOnTopGetsNoToastButStillANotification() {
		setTopPackage("com.example.other");
		PointsTips.showPointsTips(app, new EarnPointsOrderInfo("order-3", "获得 1 积分"));
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(ShadowToast.getLatestToast());
		assertEquals(1, notifications.size());
	}
}
