/*
 * Wraps the Tencent SDK for QQ login and user lookup, and leaves sharing and the destination type
 * to subclasses. The constructor creates the SDK instance. doAuth and getUserInfo store a fresh
 * handler wrapper in a field and start an SDK call, and the inner listeners read that field when
 * the SDK answers, so a second call made before the first answers takes over the first one's
 * result. Each SDK reply is JSON whose ret of 0 means success. Auth outcomes finish the activity
 * before notifying, while user info and share outcomes leave it open.
 */
package com.soltabex.share;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.listener.HandlerWCAuthListener;
import com.soltabex.share.listener.HandlerWCGetUserInfoListener;
import com.soltabex.share.listener.HandlerWCShareListener;
import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCGetUserInfoListener;
import com.soltabex.share.weibo.WeiboCenter;

import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseQQ extends Action {
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Created once in the constructor and used by doAuth, getUserInfo and the subclasses' share
     * methods, each of which checks it for null before use.
     */
    protected Tencent mTencent = null;
    protected Activity mActivity;

    /**
     * Replaced on every doAuth call, and AuthListener and saveAuthData report through whatever
     * value it holds when the SDK answers.
     */
    private HandlerWCAuthListener mHandlerWCAuthListener;

    /**
     * Replaced on every getUserInfo call and read by GetUserInfoListener.
     */
    private HandlerWCGetUserInfoListener mHandlerWCGetUserInfoListener;

    public BaseQQ(Activity context) {
        super();
        this.mActivity = context;
        this.mTencent = Tencent.createInstance(APP_ID,
                context);
    }

    @Override
    public void doAuth(IWCAuthListener listener) {
        // The wrapper is built before the null check so that even the early error path has a
        // listener to report to.
        mHandlerWCAuthListener = new HandlerWCAuthListener(mActivity, listener);
        if (null == mTencent) {
            mActivity.finish();
            mHandlerWCAuthListener.onError(mActivity.getResources().getString(R.string.error_parameter_message), getType());
            return;
        }

        // A still-valid session is logged out first, so the token saved on success is the one this
        // login call produces.
        if (mTencent.isSessionValid()) {
            mTencent.logout(mActivity);
        }
        // Requests the "all" scope, and AuthListener receives the result when the SDK calls back.
        mTencent.login(mActivity, "all", new AuthListener());
    }

    /**
     * Stores the open id, token and expiry from the SDK. A throw here finishes the activity and
     * reports the exception's message as an error.
     */
    private void saveAuthData(Tencent tencent) {
        WeiboData weiboData = new WeiboData();
        try {
            weiboData.setType(WeiboCenter.TYPE_QQ_LOGIN);
            weiboData.setSourceAccount(tencent.getOpenId());
            weiboData.setToken(tencent.getAccessToken());
            weiboData.setExpiresTime(tencent.getExpiresIn());
            // save runs before the success callback, so a failing save is reported through onError
            // and onSuccess is not called for that login.
            weiboData.save();
            mActivity.finish();
            mHandlerWCAuthListener.onSuccess(weiboData, getType());
        } catch (Exception e) {
            mActivity.finish();
            mHandlerWCAuthListener.onError(e.getMessage(), getType());
        }

    }

    /**
     * Maps login callbacks onto the auth wrapper, and every branch finishes the activity first and
     * then notifies.
     */
    private class AuthListener implements IUiListener {
        @Override
        public void onCancel() {
            mActivity.finish();
            mHandlerWCAuthListener.onCancel(getType());
        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONTokener jsonParser = new JSONTokener(
                        response.toString());
                JSONObject joResult = new JSONObject(jsonParser);
                // getInt throws on a missing or non-integer ret, which lands in the catch and is
                // reported with the exception's message. For example, {"ret":0} goes on to
                // saveAuthData, while {"ret":1,"msg":"x"} reports x.
                int ret = joResult.getInt("ret");
                if (ret == 0) {
                    saveAuthData(mTencent);
                } else {
                    mActivity.finish();
                    mHandlerWCAuthListener.onError(joResult.getString("msg"), getType());
                }
            } catch (Exception e) {
                mActivity.finish();
                mHandlerWCAuthListener.onError(e.getMessage(), getType());
            }
        }

        @Override
        public void onError(UiError error) {
            mActivity.finish();
            mHandlerWCAuthListener.onError(error.errorMessage, getType());
        }
    }

    @Override
    public void getUserInfo(IWCGetUserInfoListener listener) {
        mHandlerWCGetUserInfoListener = new HandlerWCGetUserInfoListener(
                listener);
        // The checks run in order: first no SDK instance, then no valid session, and only after
        // both pass is the user info request made.
        if (mTencent == null) {
            mHandlerWCGetUserInfoListener.onError(mActivity.getResources()
                    .getString(R.string.error_parameter_message), getType());
        } else if (!mTencent.isSessionValid()) {
            mHandlerWCGetUserInfoListener.onError(mActivity.getResources()
                    .getString(R.string.not_auth), getType());
        } else {
            UserInfo userInfo = new UserInfo(mActivity, mTencent.getQQToken());
            userInfo.getUserInfo(new GetUserInfoListener());
        }
    }

    /**
     * Only the nickname is copied into the app's own UserInfo, and a reply without a nickname
     * throws and is reported through onError.
     */
    private class GetUserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            try {
                JSONTokener jsonParser = new JSONTokener(
                        response.toString());
                JSONObject joResult = new JSONObject(jsonParser);
                int ret = joResult.getInt("ret");
                if (ret == 0) {
                    String nickname = joResult.getString("nickname");
                    com.soltabex.share.data.UserInfo userInfo = new com.soltabex.share.data.UserInfo();
                    userInfo.setNickname(nickname);
                    mHandlerWCGetUserInfoListener.onSuccess(userInfo, getType());
                } else {
                    mHandlerWCGetUserInfoListener.onError(joResult
                            .getString("msg"), getType());
                }
            } catch (Exception e) {
                mHandlerWCGetUserInfoListener.onError(e.getMessage(), getType());
            }
        }

        @Override
        public void onError(UiError error) {
            mHandlerWCGetUserInfoListener.onError(error.errorMessage, getType());
        }

        @Override
        public void onCancel() {
            mHandlerWCGetUserInfoListener.onCancel(getType());
        }

    }

    /**
     * Shared by the QQ and QZone subclasses, and each share call passes in its own wrapper, so
     * here the handler is held per request rather than in a field of BaseQQ.
     */
    protected class ShareUiListener implements IUiListener {
        private HandlerWCShareListener mHandlerWCShareListener;

        public ShareUiListener(HandlerWCShareListener handlerWCShareListener) {
            this.mHandlerWCShareListener = handlerWCShareListener;
        }

        @Override
        public void onCancel() {
            mHandlerWCShareListener.onCancel(getType());
        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONTokener jsonParser = new JSONTokener(
                        response.toString());
                JSONObject joResult = new JSONObject(jsonParser);
                int ret = joResult.getInt("ret");
                if (ret == 0) {
                    mHandlerWCShareListener.onSuccess(getType());
                } else {
                    // Failures report the whole raw response rather than its msg field, both for a
                    // non-zero ret and for a reply that is not valid JSON.
                    mHandlerWCShareListener.onError(response.toString(), getType());
                }
            } catch (Exception e) {
                mHandlerWCShareListener.onError(response.toString(), getType());
            }

        }

        @Override
        public void onError(UiError error) {
            mHandlerWCShareListener.onError(error.errorMessage, getType());
        }

    }

    @Override
    public abstract int getType();

}
