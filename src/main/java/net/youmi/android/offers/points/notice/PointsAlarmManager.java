package net.youmi.android.offers.points.notice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, across processes, whether the alarm was started through AlarmStarter and not
 * cancelled since, so that cancelAlarmIfRunning only cancels an alarm that is running.
 */
final class PointsAlarmManager {
	private static final String PREFS_NAME = "youmi_points_alarm";
	private static final String KEY_STARTED = "started";

	static void onAlarmStarted(Context context) {
		getPrefs(context).edit().putBoolean(KEY_STARTED, true).commit();
	}

	static void onAlarmCancelled(Context context) {
		getPrefs(context).edit().putBoolean(KEY_STARTED, false).commit();
	}

	static boolean shouldCancel(Context context) {
		return getPrefs(context).getBoolean(KEY_STARTED, false);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
