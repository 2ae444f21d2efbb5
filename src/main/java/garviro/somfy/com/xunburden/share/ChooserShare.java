/*
 * Shows a full-screen share picker and routes the chosen target to ShareController. Callers build
 * it with an Activity context and an owning fragment, pass a Bundle through setRequestData, then
 * call show. show runs initUI, which wires the click handlers and pulls the ShareData out of that
 * Bundle. A click stamps the target type onto that ShareData, starts the share, then closes the
 * dialog.
 */
package garviro.somfy.com.xunburden.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quavovia.Frame;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.weibo.WeiboCenter;

import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class ChooserShare extends Dialog implements View.OnClickListener{

    private Activity mContext;
    private BaseFragment mOwner;
    private Bundle mRequestData;
    private ShareData mShareData;


    public ChooserShare(Context context, BaseFragment fragment) {
        super(context, R.style.Dialog_Fullscreen);
        // The context is cast to Activity, so any other Context throws ClassCastException here.
        mContext = (Activity) context;
        mOwner = fragment;

        setContentView(getRootLayoutId());
    }

    protected int getRootLayoutId() {
        return R.layout.chooser_share;
    }

    protected void initUI() {
        findViewById(R.id.item0).setOnClickListener(this);
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
        findViewById(R.id.vCancel).setOnClickListener(this);

        // setRequestData must have been called before show, or this throws a NullPointerException;
        // the key is the one WeiboShareDetail reads.
        mShareData = (ShareData) getRequestData().getSerializable(WeiboShareDetail.EXTRA_SHARE_DATA);

    }

    public void setRequestData(Bundle b) {
        mRequestData = b;
    }

    public Bundle getRequestData() {
        return mRequestData;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.item1:
                mShareData.setType(WeiboCenter.TYPE_WEIXIN_CIRCLE);
                share();
                break;
            case R.id.item2:
                // This item only shows a toast and shares nothing; vCancel reaches the default
                // branch, and both still go on to dismiss.
                Frame.getInstance().toastPrompt("暂不可使用");
                break;
            case R.id.item0:
                mShareData.setType(WeiboCenter.TYPE_WEIXIN);
                share();
                break;
            case R.id.item3:
                mShareData.setType(WeiboCenter.TYPE_SINA_WEIBO);
                share();
                break;
            default:
                break;
        }
        dismiss();
    }

    private void share() {
        // The callbacks are empty, so WeiXin results are not acted on here; Weibo types open
        // WeiboShareDetail through mOwner instead.
        ShareController.chooseShareType(mShareData, mContext, new IWCShareListener() {
            @Override
            public void onError(String errorMessage, int type) {

            }

            @Override
            public void onSuccess(int type) {

            }

            @Override
            public void onCancel(int type) {

            }
        }, mOwner);
    }

    @Override
    public void show() {
        initUI();
        super.show();
    }
}
