/*
 * Forwards share results straight to an IWCShareListener on the calling thread; each callback does
 * nothing when the listener is null.
 */
package com.soltabex.share.listener;

public class HandlerWCShareListener {

	/**
	 * Held per instance, unlike the static listeners of the other handlers, so these handlers do
	 * not overwrite each other.
	 */
	private IWCShareListener mWCShareListener = null;

	/**
	 * 构造函数
	 * @param listener
	 */
	public HandlerWCShareListener(IWCShareListener listener) {
		mWCShareListener = listener;
	}

	/**
	 * 错误回调
	 * @param errorMessage
	 * @param nType
	 */
	public void onError(final String errorMessage, final int nType) {
		if (mWCShareListener != null) {
			mWCShareListener.onError(errorMessage, nType);
		}
	}

	/**
	 * 成功回调
	 * @param nType
	 */
	public void onSuccess(final int nType) {
		if (mWCShareListener != null) {
			mWCShareListener.onSuccess(nType);
		}
	}

	/**
	 * 取消回调
	 * @param nType
	 */
	public void onCancel(final int nType) {
		if (mWCShareListener != null) {
			mWCShareListener.onCancel(nType);
		}
	}

}
