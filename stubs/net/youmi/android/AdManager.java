// Stand-in for the youmi ad SDK's AdManager (net.youmi.android): a plain replacement that keeps
// nothing; no ad is fetched.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	public static AdManager getInstance(Context context) {
		return new AdManager();
	}

	public void init(String appId, String appSecret, boolean isTestModel) {
	}

	public void setUserDataCollect(boolean enable) {
	}
}
