// Stand-in for the QQ open SDK's QQToken (com.tencent.connect.auth): a signed-in QQ account of an
// app - its app id, open id, access token and when that token expires.
package com.tencent.connect.auth;

public class QQToken {
	private String mAppId;
	private String mOpenId;
	private String mAccessToken;
	/** Milliseconds since the epoch; 0 when not known. */
	private long mExpireTime;

	public QQToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** expiresIn: seconds from now; 0 when not known. */
	public void setAccessToken(String accessToken, long expiresIn) {
		mAccessToken = accessToken;
		mExpireTime = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0;
	}

	public long getExpireTime() {
		return mExpireTime;
	}

	/** A token that has not expired. */
	public boolean isSessionValid() {
		return mAccessToken != null && (mExpireTime == 0 || mExpireTime > System.currentTimeMillis());
	}
}
