package com.soltabex.share;

import com.soltabex.share.data.ShareData;
import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCGetUserInfoListener;
import com.soltabex.share.listener.IWCShareListener;

/**
 * 分享基类
 */
public abstract class Action {
	/**
	 * 授权
	 */
	public abstract void doAuth(IWCAuthListener listener);

	/**
	 * 分享
	 */
	public abstract void share(ShareData val,IWCShareListener listener);

	/**
	 * 获取用户资料
	 */
	public abstract void getUserInfo(IWCGetUserInfoListener listener);
	/**
	 * 获取分享目的地类型
	 */
	public abstract int getType();
}
