/*
 * Shares to a WeChat chat session. BaseWeiXinShare holds the shared WeChat logic, and this
 * subclass only supplies scene 0 and the WEIXIN type, leaving authorization and user lookup empty.
 */
package com.soltabex.share;

import android.app.Activity;

import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCGetUserInfoListener;
import com.soltabex.share.weibo.WeiboCenter;

public class WeiXin extends BaseWeiXinShare {
    @Override
    @Deprecated
    public void doAuth(IWCAuthListener wcAuthListener) {
    }

    @Override
    @Deprecated
    public void getUserInfo(IWCGetUserInfoListener getUserInfoListener) {
    }

    public WeiXin(Activity activity) {
        super(activity);
    }

    @Override
    public int getScene() {
        // WeChat chat session scene
        return 0;
    }

    @Override
    public int getType() {
        return WeiboCenter.TYPE_WEIXIN;
    }
}
