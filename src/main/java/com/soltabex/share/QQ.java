/*
 * Shares to QQ through the SDK's shareToQQ call and reports through BaseQQ's ShareUiListener with
 * the type TYPE_QQ_LOGIN.
 */
package com.soltabex.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltabex.share.data.ShareData;
import com.soltabex.share.listener.HandlerWCShareListener;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.util.Helper;
import com.soltabex.share.weibo.WeiboCenter;

public class QQ extends BaseQQ {

    public QQ(Activity context) {
        super(context);
    }

    @Override
    public int getType() {
        return WeiboCenter.TYPE_QQ_LOGIN;
    }
    /**
     * Replaced on each share call and handed to ShareUiListener.
     */
    private HandlerWCShareListener mHandlerWCShareListener;
    @Override
    public void share(ShareData shareData, IWCShareListener listener) {
        mHandlerWCShareListener = new HandlerWCShareListener(listener);
        if( null == shareData){
            mHandlerWCShareListener.onError(mActivity.getResources().getString(R.string.sharedata_must_not_null), getType());
            return ;
        }
        Bundle bundle = new Bundle();

        // The title always comes from the shareTitle string, while summary and targetUrl are added
        // only when they are non-null, so an empty string is still sent.
        bundle.putInt("req_type", 1);
        bundle.putString("title", mActivity.getString(R.string.shareTitle));
        String content = shareData.getContent();
        if( null != content){
            bundle.putString("summary", content);
        }
        String url = shareData.getUrl();
        if( null != url){
            bundle.putString("targetUrl", url);
        }
        String localImagePath =  shareData.getLocalImagePath();

        // A non-empty path only turns the image on, because the file sent is share_logo.jpg as
        // resolved by Helper.getAssentFilePath, and sharing stops with image_not_exist if that
        // file is missing.
        if( !TextUtils.isEmpty(localImagePath) ){
            localImagePath = Helper.getAssentFilePath(mActivity, "share_logo.jpg");
            if( !Helper.imageIsExist(localImagePath)){
                mHandlerWCShareListener.onError(mActivity.getString(R.string.image_not_exist), getType());
                return ;
            }
            bundle.putString("imageLocalUrl",
                    localImagePath);
        }

        // The SDK instance is checked only after the bundle is built, so a missing instance
        // reports error_parameter_message instead of throwing.
        if( null == mTencent ){
            mHandlerWCShareListener.onError(mActivity.getResources().getString(R.string.error_parameter_message), getType());
            return ;
        }

        mTencent.shareToQQ(mActivity, bundle, new ShareUiListener(mHandlerWCShareListener));
    }
}
