/*
 * Schedules and cancels a repeating once-a-minute alarm that starts AdService with an intent
 * filled by OffersIntentFiller. The scheduling calls act only when OffersManager is not using
 * server callbacks. The PendingIntent and its request code are computed once and cached in static
 * fields, so every schedule and cancel targets the same intent. Each public method swallows all
 * Throwables.
 */
package net.youmi.android.offers.points.notice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.AdService;
import net.youmi.android.core.common.hash.Md5Hasher;
import net.youmi.android.core.common.system.SystemServices;
import net.youmi.android.core.runtime.BackgroundExecutor;
import net.youmi.android.core.runtime.device.DeviceInfo;
import net.youmi.android.offers.OffersIntentFiller;
import net.youmi.android.offers.OffersManager;

public class PointsAlarm {

	private static PendingIntent alarmIntent;
	private static int requestCode = -1;

	public static void postAlarmSetup(Context context) {
		try {
			if (!OffersManager.isUsingServerCallBack()) {
				Runnable r = new AlarmStarter(context);
				// Registration moves off the caller's thread through AlarmStarter.
				BackgroundExecutor.execute(r);
			}
		} catch (Throwable e) {

		}
	}

	public static void startAlarm(Context context, long ms) {
		try {
			if (!OffersManager.isUsingServerCallBack()) {
				
				// Zero or negative delays do nothing.
				if (ms > 0) {
					Context applicationContext = context.getApplicationContext();
					AlarmManager alarmManager = SystemServices.getAlarmManager(applicationContext);
					long firstTriggerStamp = System.currentTimeMillis() + ms;
					long intervalMillis = 1000 * 60;
					PendingIntent alarmIntent = getAlarmIntent(applicationContext);
					alarmManager.setInexactRepeating(AlarmManager.RTC, firstTriggerStamp, intervalMillis, alarmIntent);

					// 开启一个延时Timer
					Timer timer = new Timer();
					// A one-shot Timer also runs DelayedAlarmTask after the same ms delay, and the
					// task is given the Timer itself.
					TimerTask task = new DelayedAlarmTask(applicationContext, timer);
					timer.schedule(task, ms);
				}
			}
		} catch (Throwable e) {

		}
	}

	public static void cancelAlarm(Context context) {
		try {
			Context applicationContext = context.getApplicationContext();

			PointsAlarmManager.onAlarmCancelled(context);

			AlarmManager alarmManager = SystemServices.getAlarmManager(applicationContext);
			PendingIntent alarmIntent = getAlarmIntent(applicationContext);

			// AlarmManager.cancel matches on an equal PendingIntent, which is why the cached
			// intent from getAlarmIntent is reused.
			alarmManager.cancel(alarmIntent);
		} catch (Throwable e) {

		}
	}

	public static void cancelAlarmIfRunning(Context context) {
		try {
			if (PointsAlarmManager.shouldCancel(context)) {
				cancelAlarm(context);
			}
		} catch (Throwable e) {

		}
	}

	static PendingIntent getAlarmIntent(Context context) {
		if (alarmIntent == null) {
			try {
				Context applicationContext = context.getApplicationContext();

				OffersIntentFiller intentFiller = new OffersIntentFiller();

				Intent intent = new Intent(context, AdService.class);

				intentFiller.fill(intent);

				// If building fails, the field stays null and null is returned; the next call
				// tries again.
				alarmIntent = PendingIntent.getService(applicationContext, getRequestCode(applicationContext), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} catch (Throwable e) {
			}
		}
		return alarmIntent;
	}

	private static int getRequestCode(Context context) {
		if (-1 == requestCode) {
			try {
				// The device id, subscriber id and MAC address are concatenated and MD5-hashed,
				// then the last nine characters are parsed as decimal and 5 is subtracted. For
				// example, a hash ending in 123456789 gives 123456784. A hex letter in those nine
				// characters makes parseInt throw.
				String key = DeviceInfo.getDeviceId(context) + DeviceInfo.getSubscriberId(context) + DeviceInfo.getMacAddress(context);
				String md5 = Md5Hasher.hash(key);
				String substring = md5;
				if (md5.length() > 9) {
					substring = md5.substring(md5.length() - 9, md5.length());
				}
				requestCode = Integer.parseInt(substring) - 5;
			} catch (Exception e) {
			}

			// -1 still means unset here, including the case where the digits are 000000004 (4 − 5
			// = −1), so the fixed value then replaces it.
			if (-1 == requestCode) {
				requestCode = 115029712;
			}
		}
		return requestCode;
	}
}
