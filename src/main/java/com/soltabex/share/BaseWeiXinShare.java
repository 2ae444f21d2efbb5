/*
 * Builds a WeChat webpage message from ShareData and sends it through the WeChat SDK, with
 * subclasses choosing the type and the scene. share validates the input and the installed app,
 * fills in the URL, the text and a thumbnail, and then hands the request off. A failed send is
 * reported here, and the public static handler field keeps the listener for the most recent share
 * call.
 */
package com.soltabex.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.listener.HandlerWCShareListener;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.util.Helper;
import com.soltabex.share.weibo.WeiboCenter;

import java.io.FileInputStream;

public abstract class BaseWeiXinShare extends Action {
    private static final int THUMB_SIZE = 150;
    private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    private IWXAPI api;
    private Activity mActivity;
    /**
     * Static and public, so one value is shared across all instances, and each share call
     * overwrites it before any check runs.
     */
    public static HandlerWCShareListener mHandlerWCShareListener;

    public BaseWeiXinShare(Activity context) {
        super();
        mActivity = context;
    }

    @Override
    public void share(ShareData shareData, IWCShareListener listener) {
        mHandlerWCShareListener = new HandlerWCShareListener(listener);
        if (null == shareData) {
            String error = mActivity.getResources().getString(R.string.sharedata_must_not_null);
            mHandlerWCShareListener.onError(error, getType());
            return;
        }

        // The API object is created on every share call, and the checks stop at the first failure:
        // a null API, WeChat not installed, or the API not supported.
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
        if (api == null) {
            String error = mActivity.getResources().getString(R.string.error_parameter_message);
            mHandlerWCShareListener.onError(error, getType());
            return;
        }

        if (!api.isWXAppInstalled()) {
            String error = mActivity.getResources().getString(R.string.weixinNotInstalledError);
            mHandlerWCShareListener.onError(error, getType());
            return;
        }

        if( !api.isWXAppSupportAPI()){
            String error = mActivity.getResources().getString(R.string.weixinNotSupport);
            mHandlerWCShareListener.onError(error, getType());
            return;
        }
        api.registerApp(APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        String url = shareData.getUrl();
        // An empty URL leaves webpageUrl unset rather than setting it to an empty string.
        if( !TextUtils.isEmpty(url)){
            webpage.webpageUrl = url;
        }


        WXMediaMessage msg = new WXMediaMessage(webpage);
        String content = shareData.getContent();
        if(!TextUtils.isEmpty(content)){
            // The text goes into description for TYPE_WEIXIN and into title for
            // TYPE_WEIXIN_CIRCLE, and any other type drops it.
            if( this.getType() == WeiboCenter.TYPE_WEIXIN ){
                msg.description = content;
            }else if( this.getType() == WeiboCenter.TYPE_WEIXIN_CIRCLE ){
                msg.title = content;
            }
        }
        Bitmap bmp = null;
        // An invalid path, a stream that throws or a file that is no image falls back to the
        // launcher icon.
        if (Helper.isInvalid(shareData.getLocalImagePath())) {
            bmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
        }else{
            try (FileInputStream image = new FileInputStream(shareData.getLocalImagePath())) {
                bmp = BitmapFactory
                        .decodeStream(image);
            } catch (Exception e) {
                bmp = BitmapFactory.decodeResource(mActivity.getResources(),
                        R.drawable.ic_launcher);
            }
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(mActivity.getResources(),
                        R.drawable.ic_launcher);
            }
        }
                // Scaled to exactly 150 by 150 pixels, so a 600 by 300 image loses its aspect
                // ratio, and the full-size bitmap is recycled once the scaled copy exists.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msg.thumbData = Helper.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(getType());// 区分是何种分享目的地
                req.message = msg;
                req.scene = getScene();
        // A true result only means the request was handed to WeChat, and no success callback is
        // made here.
        if (!api.sendReq(req)) {
            mHandlerWCShareListener.onError(mActivity.getResources().getString(R.string.error_parameter_message), getType());
        }

    }
    public abstract int getScene();
}
