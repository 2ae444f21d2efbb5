package garviro.somfy.com.xunburden.share;

import android.app.Activity;
import android.os.Bundle;

import com.soltabex.share.WeiXin;
import com.soltabex.share.WeiXinCircle;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.listener.IWCShareListener;

import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class ShareController {
    /**
     * Request code for the Weibo detail fragment opened through mOwner.
     */
    public static final int RC_SHARE = 1001;

    /**
     * mOwner is used only for types 3 and 4. Any type other than 13, 12, 3 and 4 does nothing.
     */
    public static void chooseShareType(ShareData shareData, Activity context, IWCShareListener shareListener, BaseFragment mOwner) {
        switch (shareData.getType()) {
            case 13:
                new WeiXinCircle(context).share(shareData, shareListener);
                break;
            case 12:
                new WeiXin(context).share(shareData, shareListener);
                break;
            case 3:
            case 4:
                Bundle b = new Bundle();
                // WeiboShareDetail reads the data back from this key in initUI and send.
                b.putSerializable(WeiboShareDetail.EXTRA_SHARE_DATA, shareData);
                WeiboShareDetail detail = new WeiboShareDetail();
                detail.setRequestData(b);
                mOwner.addFragmentForResult(detail, RC_SHARE);
                break;

        }
    }
}
