/*
 * Base for share actions: keeps the data passed to the constructor, which subclasses read via
 * getShareData to implement share and getType.
 */
package com.soltabex.share;

import com.soltabex.share.data.ShareData;

public abstract class Share {
    private ShareData mShareData;
    public Share (ShareData shareData) {
        mShareData = shareData;
    }
    
    public ShareData getShareData () {
        return mShareData;
    }
    // 分享的入口
    public abstract void share ();
    // 分享的类型
    public abstract int getType ();
}
