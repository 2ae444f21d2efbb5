// Stand-in for the QQ open SDK's IUiListener (com.tencent.tauth): how a QQ sign-in, user-info,
// share or Tencent Weibo call answers - the server's JSON, an error, or the user's cancel.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
