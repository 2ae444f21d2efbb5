package com.soltabex.share.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An authorised account of one share destination (type as in WeiboCenter): its account id, the
 * OAuth token and secret (refreshToken), when the token expires and the app's key and secret.
 */
public class WeiboData {
	/**
	 * The account saved last for each type, handed back by WeiboCenter.getItemByType.
	 */
	private static final Map<Integer, WeiboData> sSaved = new HashMap<Integer, WeiboData>();

	private int mType;
	private String mSourceAccount;
	private String mToken;
	private String mRefreshToken;
	/**
	 * When the token expires, in milliseconds since the epoch; 0 when not known.
	 */
	private long mExpiresTime;
	/**
	 * The app's key and secret with the destination; nothing in the library sets them yet.
	 */
	private String mAppKey;
	private String mAppSecret;

	/**
	 * The account saved for this type, or a new one of this type that is not activated.
	 */
	public static WeiboData getByType(int type) {
		synchronized (sSaved) {
			WeiboData data = sSaved.get(type);
			if (data == null) {
				data = new WeiboData();
				data.setType(type);
			}
			return data;
		}
	}

	/**
	 * Keeps this account as the one of its type.
	 */
	public void save() {
		synchronized (sSaved) {
			sSaved.put(mType, this);
		}
	}

	/**
	 * True while there is a token that has not expired.
	 */
	public boolean isActivated() {
		return !TextUtils.isEmpty(mToken)
				&& (mExpiresTime <= 0 || mExpiresTime > System.currentTimeMillis());
	}

	public int getType() {
		return mType;
	}

	public void setType(long type) {
		mType = (int) type;
	}

	public String getSourceAccount() {
		return mSourceAccount;
	}

	public void setSourceAccount(String sourceAccount) {
		mSourceAccount = sourceAccount;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getAppSecret() {
		return mAppSecret;
	}
}
