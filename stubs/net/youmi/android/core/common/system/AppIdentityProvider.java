// Stand-in for the youmi SDK's AppIdentityProvider (net.youmi.android.core.common.system): reads an
// installed app's label and icon from the package manager.
package net.youmi.android.core.common.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppIdentityProvider {

	public static AppIdentity getAppIdentity(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
		return new AppIdentity(pm.getApplicationLabel(info).toString(), info.icon);
	}
}
