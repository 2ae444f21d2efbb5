/*
 * Callback for fetching user info, with nType passed through every outcome.
 */
package com.soltabex.share.listener;

import com.soltabex.share.data.UserInfo;

public interface IWCGetUserInfoListener {

	public void onSuccess(UserInfo userInfo, int nType);

	public void onError(String msg, int nType);

	void onCancel(int nType);

}
