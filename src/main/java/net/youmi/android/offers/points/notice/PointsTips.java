/*
 * Tells the user about earned points in up to two independent ways, each enabled by PointsManager.
 * The first is a toast or a queued order message; the second is a status-bar notification. For the
 * toast path, the top activity of the first running task decides: if it belongs to this app, a
 * PointsToast goes on ToastQueue. Otherwise a PointsOrderMessage with the order id and message
 * goes to OrderPointsSender. AppIdentity is loaded at most once and shared by both paths, and
 * errors are swallowed.
 */
package net.youmi.android.offers.points.notice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Random;

import net.youmi.android.core.ad.config.SdkConstants;
import net.youmi.android.core.ad.points.order.OrderPointsSender;
import net.youmi.android.core.ad.points.order.PointsOrderMessage;
import net.youmi.android.core.common.system.AppIdentity;
import net.youmi.android.core.common.system.AppIdentityProvider;
import net.youmi.android.core.common.system.DisplayInfo;
import net.youmi.android.core.common.system.SystemServices;
import net.youmi.android.core.common.system.ToastQueue;
import net.youmi.android.offers.EarnPointsOrderInfo;
import net.youmi.android.offers.PointsManager;
import net.youmi.android.offers.PointsReceiver;

public class PointsTips {

	public static void showPointsTips(Context context, EarnPointsOrderInfo earnPointsOrderInfo) {
		try {
			if (earnPointsOrderInfo == null) {
				return;
			}
			
			AppIdentity appIdentity = null;
			
			if (PointsManager.isEnableEarnPointsToastTips()) {
				if (appIdentity == null) {
					appIdentity = AppIdentityProvider.getAppIdentity(context, context.getPackageName());
				}
				
				ActivityManager activityManager = SystemServices.getActivityManager(context);
				// getRunningTasks returns the most recent task first, so index 0 is taken as the
				// foreground one.
				List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

				ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
				ComponentName topActivity = runningTaskInfo.topActivity;
				String topPackageName = topActivity.getPackageName();

				// 如果是当前app
				if (topPackageName.equals(context.getPackageName())) {
					showPointsToast(context, earnPointsOrderInfo, appIdentity);
				} else {
					// 否则交由订单发送器处理
					OrderPointsSender sender = OrderPointsSender.getInstance(context);
					PointsOrderMessage pointsOrderMessage = new PointsOrderMessage();
					pointsOrderMessage.setOrderId(earnPointsOrderInfo.getOrderID());
					pointsOrderMessage.setMessage(earnPointsOrderInfo.getMessage());
					sender.enqueue(pointsOrderMessage);
				}
			}
			// 显示通知栏
			if (PointsManager.isEnableEarnPointsNotification()) {
				if (appIdentity == null) {
					appIdentity = AppIdentityProvider.getAppIdentity(context, context.getPackageName());
				}
				showPointsNotification(context, earnPointsOrderInfo, appIdentity);
			}
		} catch (Throwable e) {
		}
	}

	private static void showPointsNotification(Context context, EarnPointsOrderInfo earnPointsOrderInfo,
	        AppIdentity appIdentity) {
		try {
			String message = earnPointsOrderInfo.getMessage();
			String orderID = earnPointsOrderInfo.getOrderID();

			int notificationId = 0;

			// Using the order id's hash means a repeated order id replaces its earlier
			// notification instead of adding one; without an id, a random id is used.
			if (orderID != null) {
				notificationId = orderID.hashCode();
			} else {
				notificationId = new Random(System.currentTimeMillis()).nextInt();
			}

			NotificationManager notificationManager = SystemServices.getNotificationManager(context);
			Notification notification = new Notification();
			// Auto-cancel removes the notification when it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = appIdentity.getIconResId();
			
			Intent notificationIntent = new Intent(
					PointsReceiver.getActionName_ViewPoints(context));
			// notificationId is also the PendingIntent request code, so each notification gets its
			// own broadcast intent instead of all sharing one that FLAG_UPDATE_CURRENT would
			// overwrite.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					notificationId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The title is the app name plus the SDK suffix, and the body is the order message.
			notification.setLatestEventInfo(context, appIdentity.getAppName()
			        + SdkConstants.getTitleSuffix(), message, contentIntent);

			notificationManager.notify(notificationId, notification);
		} catch (Throwable e) {
		}
	}

	private static void showPointsToast(Context context, EarnPointsOrderInfo earnPointsOrderInfo,
	        AppIdentity appIdentity) {

		try {
			String message = earnPointsOrderInfo.getMessage();

			// A null message skips the toast only; the notification path is decided separately.
			if (message != null) {

				int width = 0;
				try {
					// The toast width is 80% of the screen, e.g. 1080 px gives 864; if display
					// info fails, 0 is passed.
					width = (int) (DisplayInfo.getInstance(context).getScreenWidth() * 0.8);
				} catch (Throwable e) {
				}

				PointsToast pointsToast = new PointsToast(context, message, 3500, width);
				ToastQueue.getInstance().enqueue(pointsToast);
			}

		} catch (Throwable e) {
		}

	}
}
