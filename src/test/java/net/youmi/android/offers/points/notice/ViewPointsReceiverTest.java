/*
 * Sends the view-points broadcast and checks that the receiver opens the offers wall only when a
 * running task has this app's package on top. The started activity must carry the same action as
 * OffersManager's wall intent, plus FLAG_ACTIVITY_NEW_TASK because it is started from outside an
 * activity.
 */
package net.youmi.android.offers.points.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPointsReceiverTest {

	private static ActivityManager.RunningTaskInfo task(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		return task;
	}

	@Test
	public void viewPointsBroadcastOpensOffersWallOnlyWhenThisAppIsInFront() {
		Application app = RuntimeEnvironment.getApplication();
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task("com.example.other"));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);

		// With only another app on top, nothing starts.
		app.sendBroadcast(new Intent(PointsReceiver.getActionName_ViewPoints(app)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Any task with this app on top counts, not only the first.
		tasks.add(task(app.getPackageName()));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		app.sendBroadcast(new Intent(PointsReceiver.getActionName_ViewPoints(app)));
		shadowOf(Looper.getMainLooper()).idle();
		Intent wall = shadowOf(app).getNextStartedActivity();
		// Compared by action against the wall intent OffersManager builds for 0.
		assertEquals(OffersManager.getInstance(app).getShowOffersWallIntent(0).getAction(), wall.getAction());
		// Masked so that other flags may be set too.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, wall.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
