/*
 * Checks PointsAlarm's scheduling through Robolectric's alarm-manager shadow. startAlarm with a
 * positive delay arms a repeating RTC alarm for AdService and also starts the service after the
 * delay on a timer thread. cancelAlarm and cancelAlarmIfRunning remove the alarm. Work on other
 * threads is awaited by polling with short sleeps, capped at 100 rounds.
 */
package net.youmi.android.offers.points.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import net.youmi.android.AdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointsAlarmTest {
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void startAlarmArmsRepeatingAdServiceAlarmAndDelayedStartAndCancelAlarmStopsIt() throws Exception {
		// A delay of 0 arms nothing.
		PointsAlarm.startAlarm(app, 0);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		long before = System.currentTimeMillis();
		PointsAlarm.startAlarm(app, 20);
		long after = System.currentTimeMillis();
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// Bracketed by the clock read before and after the call plus the 20 ms delay, so the
		// trigger is now plus delay, taken during the call.
		assertTrue(alarm.triggerAtTime >= before + 20 && alarm.triggerAtTime <= after + 20);
		// Repeats every minute.
		assertEquals(60 * 1000, alarm.interval);
		assertEquals(AdService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The delayed task starts AdService on the Timer's thread once the 20 ms have passed.
		Intent started = null;
		// Up to 100 sleeps of 50 ms, about five seconds.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			started = shadowOf(app).peekNextStartedService();
		}
		assertEquals(AdService.class.getName(), started.getComponent().getClassName());

		PointsAlarm.cancelAlarm(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void postAlarmSetupArmsAlarmInBackgroundAndOnlyThatOneIsCancelledIfRunning() throws Exception {
		// An alarm armed by startAlarm is not recorded as started, so cancelAlarmIfRunning keeps it.
		PointsAlarm.startAlarm(app, 10);
		PointsAlarm.cancelAlarmIfRunning(app);
		assertEquals(1, alarms.getScheduledAlarms().size());

		long now = System.currentTimeMillis();
		// The alarm is re-armed after this returns, so the loop below waits until the trigger
		// reaches a minute past now.
		PointsAlarm.postAlarmSetup(app);
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// AlarmStarter re-arms the same alarm a minute ahead from its own thread.
		for (int i = 0; i < 100 && scheduled.get(0).triggerAtTime < now + 60 * 1000; i++) {
			Thread.sleep(50);
			scheduled = alarms.getScheduledAlarms();
		}
		// Still one alarm: re-arming replaced the startAlarm one rather than adding a second.
		assertEquals(1, scheduled.size());
		assertTrue(scheduled.get(0).triggerAtTime >= now + 60 * 1000);
		assertEquals(60 * 1000, scheduled.get(0).interval);

		// This alarm now counts as started, so cancelAlarmIfRunning removes it.
		PointsAlarm.cancelAlarmIfRunning(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
