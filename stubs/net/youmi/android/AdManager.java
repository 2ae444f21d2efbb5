// Stand-in for the youmi ad SDK's AdManager (net.youmi.android): a plain replacement that only
// remembers the app's ad settings; nothing is fetched.
package net.youmi.android;

import android.content.Context;
import android.content.SharedPreferences;

public class AdManager {
	private final Context mContext;

	private AdManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The settings live in the preferences, so any instance will do.
	 */
	public static AdManager getInstance(Context context) {
		return new AdManager(context);
	}

	/**
	 * Keeps the app id, secret and test mode in the app's preferences "youmi".
	 */
	public void init(String appId, String appSecret, boolean isTestModel) {
		getPrefs().edit().putString("app_id", appId).putString("app_secret", appSecret)
				.putBoolean("test_model", isTestModel).apply();
	}

	public void setUserDataCollect(boolean enable) {
		getPrefs().edit().putBoolean("user_data_collect", enable).apply();
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences("youmi", Context.MODE_PRIVATE);
	}
}
