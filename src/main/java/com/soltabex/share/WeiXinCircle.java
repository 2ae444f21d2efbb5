/*
 * Shares to WeChat moments. BaseWeiXinShare does the work, and this subclass only gives scene 1
 * and the WEIXIN_CIRCLE type, while authorization and user lookup do nothing.
 */
package com.soltabex.share;

import android.app.Activity;

import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCGetUserInfoListener;
import com.soltabex.share.weibo.WeiboCenter;

public class WeiXinCircle extends BaseWeiXinShare {
    public WeiXinCircle(Activity activity) {
        super(activity);
    }

    @Override
    @Deprecated
    public void doAuth(IWCAuthListener wcAuthListener) {

    }

    @Override
    @Deprecated
    public void getUserInfo(IWCGetUserInfoListener getUserInfoListener) {

    }

    @Override
    public int getScene() {
        // WeChat moments (timeline) scene
        return 1;
    }

    @Override
    public int getType() {
        return WeiboCenter.TYPE_WEIXIN_CIRCLE;
    }
}
