/*
 * Dispatches a ShareData to a sharing route chosen by its type. The two WeiXin types are shared at
 * once through a new WeiXinCircle or WeiXin instance with the given listener. The two Weibo types
 * are handed to a WeiboShareDetail fragment that the owner opens for a result.
 */
package garviro.somfy.com.xunburden.share;

import android.app.Activity;
import android.os.Bundle;

import com.soltabex.share.WeiXin;
import com.soltabex.share.WeiXinCircle;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.weibo.WeiboCenter;

import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class ShareController {
    /**
     * Request code for the Weibo detail fragment opened through owner.
     */
    public static final int RC_SHARE = 1001;

    /**
     * owner is used only for types 3 and 4. Any type other than 13, 12, 3 and 4 does nothing.
     */
    public static void chooseShareType(ShareData shareData, Activity context, IWCShareListener shareListener, BaseFragment owner) {
        switch (shareData.getType()) {
            case WeiboCenter.TYPE_WEIXIN_CIRCLE:
                new WeiXinCircle(context).share(shareData, shareListener);
                break;
            case WeiboCenter.TYPE_WEIXIN:
                new WeiXin(context).share(shareData, shareListener);
                break;
            case WeiboCenter.TYPE_SINA_WEIBO:
            case WeiboCenter.TYPE_TENCENT_WEIBO:
                // The data travels in a Bundle under EXTRA_SHARE_DATA, the key WeiboShareDetail
                // reads in initUI and send; shareListener is not passed on for these types.
                Bundle b = new Bundle();
                b.putSerializable(WeiboShareDetail.EXTRA_SHARE_DATA, shareData);
                WeiboShareDetail detail = new WeiboShareDetail();
                detail.setRequestData(b);
                owner.addFragmentForResult(detail, RC_SHARE);
                break;

        }
    }
}
