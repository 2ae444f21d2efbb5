/*
 * Lazily built singleton holding the current user and device identity. On creation it takes the
 * UUID from UserProfile, creating and storing a new one when the stored value is invalid. It then
 * fills a UserInfo whose account and phone are both the stored user name. Device and network
 * identifiers are read on demand from system services through Frame's application context, and the
 * HTTP cookie store is only held for callers. Frame.reset clears the singleton through reset, so
 * the next getInstance rebuilds it.
 */
package com.quavovia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavovia.data.UserInfo;
import com.quavovia.util.Helper;

import java.util.UUID;

import org.apache.http.client.CookieStore;

public class GlobalInfo {

	private static GlobalInfo self;

	private UserInfo mUser;
	private String mDeviceID;
	private String mUid;
	private String mAppVersion;
	private CookieStore mLastHttpCookieStore;

	/**
	 * A false init drops the instance so the next call retries; as written, init returns true on
	 * every path.
	 */
	public static synchronized GlobalInfo getInstance() {
		if (self == null) {
			self = new GlobalInfo();
			if (!self.init()) {
				self = null;
			}
		}

		return self;
	}

	static synchronized void reset() {
		self = null;
	}

	public boolean init() {
		String uuid = UserProfile.get(UserProfile.KEY_UUID);
		if (Helper.isInvalid(uuid)) {
			uuid = generateUUID();
			UserProfile.put(UserProfile.KEY_UUID, uuid);
		}

		String user = UserProfile.get(UserProfile.KEY_USER_NAME);
		mUser = new UserInfo();
		mUser.setAccount(user);
		mUser.setPhone(user);
		mUser.setUuid(uuid);

		return true;
	}

	public UserInfo getUser() {
		return this.mUser;
	}

	public CookieStore getLastHttpCookieStore() {
		return mLastHttpCookieStore;
	}

	public void setLastHttpCookieStore(CookieStore cookieStore) {
		this.mLastHttpCookieStore = cookieStore;
	}

	/**
	 * Prefers the phone, then the account, else an empty string. Assumes mUser is set, which init
	 * guarantees.
	 */
	public String getValidUserName() {
		String userName = "";
		if (Helper.isValidString(mUser.getPhone())) {
			userName = mUser.getPhone();
		} else if (Helper.isValidString(mUser.getAccount())) {
			userName = mUser.getAccount();
		}

		return userName;
	}

	public boolean isValidUser() {
		return (mUser != null && Helper.isValidString(getValidUserName()));
	}

	public String getAppVersion() {
		String versionName = "0.0.0";
		try {
			Context ctx = Frame.getAppContext();
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public String getUid() {
		return mUser == null ? "" : mUser.getUuid();
	}

	public String getRegUserName() {
		return "";
	}

	public String getRegPassword() {
		return mUser.getPassword() == null ? "" : mUser.getPassword();
	}

	public String getDeviceID() {
		// The result is cached once it is non-null. The order is: the telephony device ID, which
		// may be null or throw (the exception is swallowed); then Build.SERIAL on Gingerbread and
		// later; then Frame.DEVICE_UUID, which may itself be null.
		if (mDeviceID == null) {
			Context appCtx = Frame.getAppContext();
			try {

				TelephonyManager telephonyManager = (TelephonyManager) appCtx.getSystemService(Context.TELEPHONY_SERVICE);
				mDeviceID = telephonyManager.getDeviceId();

			} catch (Exception e) {

			}

			if (mDeviceID == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mDeviceID = android.os.Build.SERIAL;
			} else if (mDeviceID == null) {
				mDeviceID = Frame.DEVICE_UUID;
			}

		}

		return mDeviceID;
	}
	
	public static String generateUUID() {
		// Gives 32 hex characters: the 36-character random UUID minus its four hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	public static String getSubscriberId(){
		TelephonyManager telephoneManager = (TelephonyManager) Frame.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		return telephoneManager.getSubscriberId();
	}
	
	public static String getSystemSerialNumber(){
		return Settings.System.getString(Frame.getAppContext().getContentResolver(),
                "android_id");
	}
	/**
	 * Needs the app context set, and returns whatever WifiManager reports for the current
	 * connection.
	 */
	public static String getMacAddress(){
		 WifiManager wifi = (WifiManager) Frame.getAppContext().getSystemService(Context.WIFI_SERVICE); 
		 WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
}
