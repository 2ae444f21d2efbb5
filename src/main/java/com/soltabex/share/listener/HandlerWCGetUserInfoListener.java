/*
 * Forwards user-info results to an IWCGetUserInfoListener on the calling thread, skipping each
 * call when no listener is set.
 */
package com.soltabex.share.listener;

import com.soltabex.share.data.UserInfo;

public class HandlerWCGetUserInfoListener {

	/**
	 * Static, so all instances share one listener, and the latest constructor call decides where
	 * every instance's callbacks go.
	 */
	private static IWCGetUserInfoListener mWCGetUserInfoListener = null;

	/**
	 * 构造函数
	 * @param listener
	 */
	public HandlerWCGetUserInfoListener(IWCGetUserInfoListener listener) {
		mWCGetUserInfoListener = listener;
	}

	/**
	 * 错误回调
	 * @param errorMessage
	 * @param nType
	 */
	public void onError(final String errorMessage, final int nType) {
		if (mWCGetUserInfoListener != null) {
			mWCGetUserInfoListener.onError(errorMessage, nType);
		}
	}

	/**
	 * 成功回调
	 * @param userInfo
	 * @param nType
	 */
	public void onSuccess(final UserInfo userInfo, final int nType) {
		if (mWCGetUserInfoListener != null) {
			mWCGetUserInfoListener.onSuccess(userInfo, nType);
		}
	}

	/**
	 * 取消回调
	 * @param nType
	 */
	public void onCancel(final int nType) {
		if (mWCGetUserInfoListener != null) {
			mWCGetUserInfoListener.onCancel(nType);
		}
	}

}
