/*
 * Shares to QZone through shareToQzone, using the same bundle as QQ except that the image is
 * passed as a one-item list under imageUrl.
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

import java.util.ArrayList;

public class QZone extends BaseQQ {

    public QZone(Activity context) {
        super(context);
    }

    @Override
    public int getType() {
        return WeiboCenter.TYPE_QQ_ZONE;
    }

    /**
     * Held per instance and replaced each time share runs.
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

        bundle.putInt("req_type", 1);
        bundle.putString("title", mActivity.getString(R.string.shareTitle));
        // Only null values are skipped, so an empty content or URL string is still put into the
        // bundle.
        String content = shareData.getContent();
        if( null != content){
            bundle.putString("summary", content);
        }
        String url = shareData.getUrl();
        if( null != url){
            bundle.putString("targetUrl", url);
        }
        String localImagePath =  shareData.getLocalImagePath();
        // Any non-empty path causes share_logo.jpg from Helper.getAssentFilePath to be used
        // instead, and if that file is missing, share stops with image_not_exist before the SDK
        // check runs.
        if( !TextUtils.isEmpty(localImagePath) ){
            localImagePath = Helper.getAssentFilePath(mActivity, "share_logo.jpg");
            if( !Helper.imageIsExist(localImagePath)){
                mHandlerWCShareListener.onError(mActivity.getString(R.string.image_not_exist), getType());
                return ;
            }
            // QZone takes a list of image paths, and here the list always holds exactly one entry.
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(localImagePath);
            bundle.putStringArrayList("imageUrl", imageUrls);
        }

        if( null == mTencent ){
            mHandlerWCShareListener.onError(mActivity.getResources().getString(R.string.error_parameter_message), getType());
            return ;
        }

        // ShareUiListener reports success when the reply's ret is 0 and reports the raw reply
        // otherwise.
        mTencent.shareToQzone(mActivity, bundle,new ShareUiListener(mHandlerWCShareListener));
    }
}
