/*
 * Posts text, or text with a local picture, to Tencent Weibo through the Tencent SDK's Weibo
 * object. share stores the data and a wrapped listener, then sends straight away when the QQAuth
 * session is valid and has an open id. Otherwise it runs WCShareController.doAuth first and sends
 * from AuthListener.onSuccess after rebuilding the session. shareWeibo skips the session check,
 * and send chooses the text-only or picture-and-text call and hands the outcome to
 * ShareUiListener.
 */
package com.soltabex.share;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.t.Weibo;
import com.soltabex.share.controller.WCShareController;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.listener.HandlerWCShareListener;
import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.util.Helper;
import com.soltabex.share.weibo.WeiboCenter;

public class TencentWB extends BaseQQ {
    private Weibo mWeibo = null;
    private ShareData mShareData;
    private HandlerWCShareListener mHandlerWCShareListener;
    private String mToken;
    private QQAuth mQQAuth;
    private QQToken mQQToken;

    /**
     * Continues a share after authorization: on success a fresh QQAuth and Weibo are built from
     * the new session before send runs, while errors and cancels go to the wrapped share listener.
     */
    public class AuthListener implements IWCAuthListener {
        @Override
        public void onError(String errorMessage, int type) {
            mHandlerWCShareListener.onError(errorMessage, type);
        }

        @Override
        public void onSuccess(WeiboData data, int type) {
            mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mActivity);
            mWeibo = new Weibo(mActivity, mQQAuth.getQQToken());
            send();
        }

        @Override
        public void onCancel(int type) {
            mHandlerWCShareListener.onCancel(type);
        }
    }

    /**
     * Builds the session from the app id, and creates the Weibo object from the session token only
     * when QQAuth.createInstance returns non-null.
     */
    public TencentWB(Activity activity) {
        super(activity);
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", activity);
        if (mQQAuth == null) {
            mHandlerWCShareListener.onError(mActivity.getResources().getString(R.string.error_parameter_message), getType());
        } else {
            mWeibo = new Weibo(mActivity, mQQAuth.getQQToken());
            if (mWeibo == null) {
                mHandlerWCShareListener.onError(mActivity.getResources().getString(R.string.error_parameter_message), getType());
            }
        }
    }

    /**
     * Builds the QQToken directly from a token and open id obtained elsewhere and wraps it in a
     * Weibo object; no QQAuth is created here.
     */
    public TencentWB(Activity activity, String token, String openId) {
        super(activity);
        mToken = token;
        mQQToken = new QQToken(token);
        mQQToken.setAppId("YOUR_QQ_APP_ID");
        mQQToken.setOpenId(openId);
        mWeibo = new Weibo(mActivity, mQQToken);
    }

    @Override
    public void share(ShareData shareData, IWCShareListener wcShareListener) {
        mHandlerWCShareListener = new HandlerWCShareListener(wcShareListener);
        mShareData = shareData;
        if (mShareData == null) {
            mHandlerWCShareListener.onError(mActivity.getResources().getString(R.string.sharedata_must_not_null),getType());
            return;
        }
        // Without a valid session and open id, authorization comes first, and AuthListener calls
        // send once it succeeds.
        if (!ready()) {
            WCShareController.doAuth(mActivity, getType(), new AuthListener());
        } else {
            send();
        }
    }

    /**
     * Same null check as share, but it sends without testing the session, for callers that already
     * hold a usable Weibo object.
     */
    public void shareWeibo(ShareData shareData, IWCShareListener wcShareListener) {
        mHandlerWCShareListener = new HandlerWCShareListener(wcShareListener);
        mShareData = shareData;
        if (mShareData == null) {
            mHandlerWCShareListener.onError(mActivity.getResources().getString(R.string.sharedata_must_not_null),getType());
        } else {
            send();
        }
    }

    private void send() {
        String content = mShareData.getContent();
        String localImagePath = mShareData.getLocalImagePath();
        // Null or empty text ends with the parameter error, so a picture is never posted on its
        // own.
        if (TextUtils.isEmpty(content)) {
            mHandlerWCShareListener.onError(mActivity.getString(R.string.error_parameter_message), getType());
            return;
        }
        // 设置一张本地图片
        if (TextUtils.isEmpty(localImagePath) || !Helper.imageIsExist(localImagePath)) {
            // A null or empty path, or one that Helper.imageIsExist rejects, falls back to text
            // only; for example, a path to a deleted image still posts the text.
            mWeibo.sendText(content, new ShareUiListener(mHandlerWCShareListener));
        } else {
            mWeibo.sendPicText(content, localImagePath, new ShareUiListener(mHandlerWCShareListener));
        }
    }

    public boolean ready() {
        // True only when the session is valid and its token carries an open id.
        return mQQAuth.isSessionValid() && mQQAuth.getQQToken().getOpenId() != null;
    }

    @Override
    public int getType() {
        return WeiboCenter.TYPE_TENCENT_WEIBO;
    }
}
