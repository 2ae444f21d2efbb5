// Stand-in for the youmi ad SDK's AdService (net.youmi.android): the service the points alarm
// starts. The real one checks for earned points on the ad server; this one fetches nothing and
// stops at once.
package net.youmi.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
