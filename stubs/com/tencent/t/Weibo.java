// Stand-in for the QQ open SDK's Tencent Weibo client (com.tencent.t.Weibo): posts text, or text
// with a local picture, for the signed-in account. There is no server here: a post answers ret 0,
// or what a test set in Tencent.nextAnswer, and its text is kept in Tencent.lastShare.
package com.tencent.t;

import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class Weibo {

	public Weibo(Context context, QQToken token) {
	}

	public void sendText(String content, IUiListener listener) {
		sendPicText(content, null, listener);
	}

	public void sendPicText(String content, String picPath, IUiListener listener) {
		Bundle post = new Bundle();
		post.putString("content", content);
		Tencent.lastShare = post;
		Tencent.answer(listener, Tencent.ok());
	}
}
