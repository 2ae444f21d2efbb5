/*
 * Fetches the nickname of the Sina Weibo account for a getUserInfo caller, and leaves sharing and
 * authorization empty. getUserInfo wraps the caller's listener and reports a result with an empty
 * nickname at once. It then asks WeiboCenter for the stored account data and, on a new thread,
 * builds a Weibo from it and reports again with the real nickname or an error text.
 */
package com.soltabex.share;

import android.app.Activity;

import com.soltabex.share.data.ShareData;
import com.soltabex.share.data.UserInfo;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.listener.HandlerWCGetUserInfoListener;
import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCGetUserInfoListener;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.weibo.Weibo;
import com.soltabex.share.weibo.WeiboCenter;

/** 新浪微博 */

public class SinaWeibo extends Action {
    private Activity mActivity;
    /**
     * Replaced on every getUserInfo call, and the background thread reads this field when it
     * finishes, so it reports to the listener of the latest call.
     */
    private HandlerWCGetUserInfoListener mHandlerWCGetUserInfoListener;

    public SinaWeibo(Activity activity) {
        mActivity = activity;
    }

    @Override
    @Deprecated
    public void share(ShareData shareData, IWCShareListener wcShareListener) {

    }

    @Override
    @Deprecated
    public void doAuth(IWCAuthListener wcAuthListener) {

    }

    @Override
    public void getUserInfo(IWCGetUserInfoListener getUserInfoListener) {
        mHandlerWCGetUserInfoListener = new HandlerWCGetUserInfoListener(getUserInfoListener);
        try {
            UserInfo userInfo = new UserInfo();
            userInfo.setNickname("");
            // This first report goes out synchronously, before any account data is looked up.
            mHandlerWCGetUserInfoListener.onSuccess(userInfo, getType());
        } catch (Exception e) {
            mHandlerWCGetUserInfoListener.onError(mActivity.getResources().getString(R.string.unknowError), getType());
        }

        WeiboCenter.getItemByType(mActivity, getType(), new WeiboCenter.InitDataListener() {
            @Override
            public void finish(final WeiboData data) throws Exception {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final UserInfo userInfo = new UserInfo();
                        try {
                            Weibo weibo = Weibo.createWeibo(data);
                            String userName = weibo.getUserNickName();
                            userInfo.setNickname(userName);
                            // Any exception from creating the Weibo or reading the nickname
                            // reaches the catch below, which sends the generic unknown-error
                            // string instead.
                            mHandlerWCGetUserInfoListener.onSuccess(userInfo, getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandlerWCGetUserInfoListener.onError(mActivity.getResources().getString(R.string.unknowError), getType());
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    public int getType() {
        return WeiboCenter.TYPE_SINA_WEIBO;
    }
}
