// Stand-in for the QQ open SDK's UserInfo (com.tencent.connect): reads the signed-in QQ user's
// profile. There is no server here: it answers ret 0 with a nickname made from the open id, or
// what a test set in Tencent.nextAnswer.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(IUiListener listener) {
		String openId = mToken.getOpenId() == null ? "" : mToken.getOpenId();
		Tencent.answer(listener, Tencent.ok("nickname", "QQ" + openId.substring(0, Math.min(6, openId.length()))));
	}
}
