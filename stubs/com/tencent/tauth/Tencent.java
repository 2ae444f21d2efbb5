// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth): QQ sign-in and share to QQ and
// QZone. There is no QQ app or server here: a login completes at once as for a user who agrees
// (ret 0, a new open id and token, 90 days' expiry, the session valid after it) and a share
// answers ret 0. A test may set what the next answering call gives through nextAnswer, and reads
// the last share's bundle in lastShare.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	/** Set as nextAnswer for a cancel. */
	public static final Object CANCEL = new Object();
	/**
	 * What the next call that answers gives instead of agreeing: a JSONObject or String (to
	 * onComplete), a UiError (to onError) or CANCEL. null: the user agrees.
	 */
	public static Object nextAnswer;
	/** The last share (QQ, QZone or Tencent Weibo) as it went out. */
	public static Bundle lastShare;

	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final QQAuth mQQAuth;

	private Tencent(QQAuth qqAuth) {
		mQQAuth = qqAuth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	/**
	 * Gives the listener the answer a test set, or else the agreed one.
	 */
	public static void answer(IUiListener listener, JSONObject agreed) {
		Object answer = nextAnswer;
		nextAnswer = null;
		if (answer == null) {
			listener.onComplete(agreed);
		} else if (answer == CANCEL) {
			listener.onCancel();
		} else if (answer instanceof UiError) {
			listener.onError((UiError) answer);
		} else {
			listener.onComplete(answer);
		}
	}

	/** The agreed answer: ret 0 and the given keys and values. */
	public static JSONObject ok(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public boolean isSessionValid() {
		return mQQAuth.isSessionValid();
	}

	public void logout(Context context) {
		mQQAuth.getQQToken().setAccessToken(null, 0);
		mQQAuth.getQQToken().setOpenId(null);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		QQToken token = mQQAuth.getQQToken();
		String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		if (nextAnswer == null) {
			token.setOpenId(openId);
			token.setAccessToken(accessToken, EXPIRES_IN);
		}
		answer(listener, ok("openid", openId, "access_token", accessToken, "expires_in", EXPIRES_IN));
	}

	public String getOpenId() {
		return mQQAuth.getQQToken().getOpenId();
	}

	public String getAccessToken() {
		return mQQAuth.getQQToken().getAccessToken();
	}

	/** When the token expires, in milliseconds since the epoch. */
	public long getExpiresIn() {
		return mQQAuth.getQQToken().getExpireTime();
	}

	public QQToken getQQToken() {
		return mQQAuth.getQQToken();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		answer(listener, ok());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		answer(listener, ok());
	}
}
