/*
 * Relays authorization results to an IWCAuthListener, posting each success, error or cancel call
 * onto the given activity's UI thread so the listener may touch views. A call is dropped when the
 * listener or the activity is null.
 */
package com.soltabex.share.listener;

import android.app.Activity;

import com.soltabex.share.data.WeiboData;

public class HandlerWCAuthListener {

	/**
	 * Static, so every instance shares it: constructing a new handler replaces the listener that
	 * older instances deliver to.
	 */
	private static IWCAuthListener mWCAuthListener = null;

	private Activity mContext;
	/**
	 * 构造函数
	 * @param context
	 * @param listener
	 */
	public HandlerWCAuthListener(Activity context, IWCAuthListener listener) {
		mWCAuthListener = listener;
		mContext = context;
	}

	/**
	 * 错误回调，在UI线程执行
	 * @param errorMessage
	 * @param nType
	 */
	public void onError(final String errorMessage, final int nType) {
		if (mWCAuthListener != null && mContext != null) {
			// runOnUiThread runs the call at once when already on the UI thread, and otherwise
			// queues it.
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mWCAuthListener.onError(errorMessage, nType);
				}
			});
		}
	}

	/**
	 * 成功回调，在UI线程执行
	 * @param wbData
	 * @param nType
	 */
	public void onSuccess(final WeiboData wbData, final int nType) {
		if (mWCAuthListener != null && mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mWCAuthListener.onSuccess(wbData, nType);
				}
			});
		}
	}

	/**
	 * 取消回调，在UI线程执行
	 * @param nType
	 */
	public void onCancel(final int nType) {
		if (mWCAuthListener != null && mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mWCAuthListener.onCancel(nType);
				}
			});
		}
	}

}
