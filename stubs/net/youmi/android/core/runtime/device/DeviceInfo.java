// Stand-in for the youmi SDK's DeviceInfo (net.youmi.android.core.runtime.device): the device ids
// an app may still read: the Android id, no subscriber id, and the fixed MAC address Android 6+
// gives every app.
package net.youmi.android.core.runtime.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getSubscriberId(Context context) {
		return "";
	}

	public static String getMacAddress(Context context) {
		return "02:00:00:00:00:00";
	}
}
