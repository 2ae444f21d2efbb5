/*
 * Runs on a background executor. It reports the start to PointsAlarmManager, then registers an
 * inexact repeating wall-clock alarm that starts the cached AdService intent every 60,000 ms, the
 * first one a minute from now. Any error is swallowed.
 */
package net.youmi.android.offers.points.notice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import net.youmi.android.core.common.system.SystemServices;

final class AlarmStarter implements Runnable {
	final Context context;

	AlarmStarter(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			Context applicationContext = context.getApplicationContext();

			PointsAlarmManager.onAlarmStarted(applicationContext);

			AlarmManager alarmManager = SystemServices.getAlarmManager(applicationContext);
			long firstTriggerStamp = System.currentTimeMillis() + 1 * 60 * 1000;
			long intervalMillis = 1 * 60 * 1000;
			PendingIntent alarmIntent = PointsAlarm.getAlarmIntent(applicationContext);
			alarmManager.setInexactRepeating(AlarmManager.RTC, firstTriggerStamp, intervalMillis, alarmIntent);
		} catch (Throwable e) {

		}
	}
}
