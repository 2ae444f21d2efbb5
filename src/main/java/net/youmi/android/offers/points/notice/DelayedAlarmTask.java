package net.youmi.android.offers.points.notice;

import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.AdService;
import net.youmi.android.offers.OffersIntentFiller;

/**
 * Run by startAlarm's Timer when the delay ends: starts AdService once, as the alarm's first
 * trigger would, since an inexact alarm may come late.
 */
final class DelayedAlarmTask extends TimerTask {
	final Context context;
	final Timer timer;

	DelayedAlarmTask(Context context, Timer timer) {
		this.context = context;
		this.timer = timer;
	}

	@Override
	public void run() {
		try {
			Intent intent = new Intent(context, AdService.class);
			new OffersIntentFiller().fill(intent);
			context.startService(intent);
		} catch (Throwable e) {

		} finally {
			// The timer runs this task alone, so its thread ends here.
			timer.cancel();
		}
	}
}
