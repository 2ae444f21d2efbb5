// Stand-in for the youmi SDK's AppIdentity (net.youmi.android.core.common.system): an installed
// app's name and icon.
package net.youmi.android.core.common.system;

public class AppIdentity {
	private final String mAppName;
	private final int mIconResId;

	AppIdentity(String appName, int iconResId) {
		mAppName = appName;
		mIconResId = iconResId;
	}

	public String getAppName() {
		return mAppName;
	}

	public int getIconResId() {
		return mIconResId;
	}
}
