// Stand-in for the QQ open SDK's QQAuth (com.tencent.connect.auth): an app's QQ session. The
// session is kept per app id for the process, as the SDK keeps it for the app, so every instance
// of one app id sees the same sign-in.
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {
	private static final Map<String, QQToken> sTokens = new HashMap<String, QQToken>();

	private final QQToken mToken;

	private QQAuth(QQToken token) {
		mToken = token;
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQToken token = sTokens.get(appId);
		if (token == null) {
			token = new QQToken(null);
			token.setAppId(appId);
			sTokens.put(appId, token);
		}
		return new QQAuth(token);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}
}
