package com.soltabex.share.data;

import android.text.TextUtils;

import com.soltabex.share.util.Constant;
import com.soltabex.share.weibo.Weibo;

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
	 * The app's secret with the destination; nothing in the library sets it yet.
	 */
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

	/**
	 * The app's id with this type's destination, from Constant: Sina its own, Tencent Weibo and
	 * QZone the QQ one.
	 */
	public String getAppKey() {
		return mType == Weibo.WEIBO_TYPE_SINA ? Constant.SINA_WEIBO_APP_ID : Constant.QQ_APP_ID;
	}

	public String getAppSecret() {
		return mAppSecret;
	}
}
