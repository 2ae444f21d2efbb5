/*
 * Handles the view-points broadcast by opening the offers wall, but only when some running task
 * has this app's package at its top. Earned-points broadcasts are received but not acted on. The
 * wall intent includes FLAG_ACTIVITY_NEW_TASK because it is started from a receiver's non-activity
 * context, and failures are swallowed.
 */
package net.youmi.android.offers.points.notice;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.youmi.android.core.common.system.SystemServices;
import net.youmi.android.offers.EarnPointsOrderList;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsReceiver;

public class ViewPointsReceiver extends PointsReceiver {

	@Override
	protected void onEarnPoints(Context context, EarnPointsOrderList earnPointsOrderList) {
		
	}

	@Override
	protected void onViewPoints(Context context) {
		try {
			ActivityManager activityManager = SystemServices.getActivityManager(context);
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
			boolean isRunningForeground = false;
			// Every task is scanned, not just the first, so the wall can open even while another
			// app is in front, as long as any task is topped by this app.
			for (int i = 0; i < runningTasks.size(); i++) {
				ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(i);
				boolean isInList = false;
				ComponentName topActivity = runningTaskInfo.topActivity;
				String topPackageName = topActivity.getPackageName();
				// 如果是当前包名运行在栈顶，则启动广告墙
				if (topPackageName.equals(context.getPackageName())) {
					isInList = true;
				}
				if (isInList) {
					isRunningForeground = true;
					break;
				}
			}
			if (isRunningForeground) {
				Intent intent = OffersManager.getInstance(context).getShowOffersWallIntent(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			}
		} catch (Throwable e) {
		}
	}

}
