/*
 * Shows the text to post to Sina Weibo or Tencent Weibo and sends it when the right button is
 * tapped. The ShareData from the intent supplies the text, URL, image path and type, and checkSend
 * validates network, blankness and length. Sina then authorizes if needed and posts on a worker
 * thread, while Tencent goes through TencentWB. Each outcome becomes a Message for MyHandler,
 * which dismisses the progress dialog, sets a ChooseShareActivity result code carrying the type
 * and error text, and finishes.
 */
package com.soltabex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltabex.share.R;
import com.soltabex.share.TencentWB;
import com.soltabex.share.controller.WCShareController;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.ui.CustomProgressDialog;
import com.soltabex.share.util.Helper;
import com.soltabex.share.weibo.Weibo;
import com.soltabex.share.weibo.WeiboCenter;

import java.io.FileInputStream;

public class WeiboShare extends Activity implements View.OnClickListener{

    /**
     * The limit is compared with Helper.calcTextCount, not with the raw string length.
     */
    public static final int MAX_INPUT_TEXT_COUNT = 140;

    public static final String EXTRA_WEIBO_TYPE = "Extra-webo-type";
    public static String WA_CAI_WORK_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wacai";
    public static final String TMP_IMG_FILE = WA_CAI_WORK_DIR + "/tmp.jpg";
    public static final int REQUEST_CODE_SEND_WEIBO = 0x02;
    public static final String SHARE_DATA = "shareData";
    public static final String SHARE_TYPE = "shareType";
    public static final int HANDLE_PROMPT_SHARE_SUCCESS = 200;
    public static final int HANDLE_PROMPT_SHARE_FAIL = 201;
    public static final int HANDLE_PROMPT_SHARE_CANCEL = 202;
    /**
     * Created on the main thread during construction, so outcomes posted from worker threads and
     * SDK callbacks are handled on the main thread.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Static so that MyHandler, a static nested class, can dismiss it; each send replaces it with
     * a new dialog.
     */
    private static CustomProgressDialog mUploadProgress;
    protected TextView mTextCountPrompt;
    protected EditText mEditText;
    protected boolean mIsFirstClick = true;
    protected int mShareType = WeiboCenter.TYPE_SINA_WEIBO;
    protected String mDefaultTxt;
    protected String mTxtSendContent;
    protected boolean mIsLongClick;
    public ImageView mLogoView;
    private String mContent;
    private String mUrl;
    private String mLocalImagePath;
    private Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_share);
        mActivity = this;
        initData();
        // mIsFirstClick stays true, so the given text is what is checked and sent.
        mDefaultTxt = mContent;
        ((TextView) findViewById(R.id.tvContent)).setText(mContent);
        findViewById(R.id.vRight).setOnClickListener(this);
        findViewById(R.id.vLeft).setOnClickListener(this);
    }

    /**
     * Without ShareData in the intent, content, URL and image path stay null and the type stays
     * Sina Weibo.
     */
    private void initData() {
        Intent intent = getIntent();
        ShareData shareData = (ShareData) intent.getSerializableExtra(SHARE_DATA);
        if (shareData != null) {
            mContent = shareData.getContent();
            mUrl = shareData.getUrl();
            mLocalImagePath = shareData.getLocalImagePath();
            mShareType = shareData.getType();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vRight) {
           // Sina Weibo first loads its stored account data; an inactive account is authorized
           // before the check and send, and an active one goes straight to them.
           if (mShareType == WeiboCenter.TYPE_SINA_WEIBO) {
                WeiboCenter.getItemByType(WeiboShare.this, WeiboCenter.TYPE_SINA_WEIBO, new WeiboCenter.InitDataListener() {
                    @Override
                    public void finish(final WeiboData data) throws Exception {
                        if (!data.isActivated()) {
                            WCShareController.doAuth(WeiboShare.this.mActivity, data.getType(),  new IWCAuthListener() {
                                @Override
                                public void onError(String errorMessage, int type) {
                                    handlerErrorMessage(mActivity.getResources().getString(R.string.weibo_prompt_share_error),
                                            mShareType);
                                }

                                @Override
                                public void onSuccess(WeiboData authData, int type) {
                                    // The text is still validated after authorization, so an
                                    // offline or blank post stops with a prompt.
                                    if (checkSend()) {
                                        sendSinaWeibo(data);
                                    }
                                }

                                // A cancelled authorization leaves the screen open and reports
                                // nothing.
                                @Override
                                public void onCancel(int type) {
                                }
                            });
                        } else if (checkSend()) {
                            sendSinaWeibo(data);
                        }
                    }
                });
            } 
            else if (checkSend()) {
                sendWeibo();
            }
        } else if (v.getId() == R.id.vLeft) {
            finish();
        }
    }

    /**
     * Returns true only when the network is available, the text has a non-blank character, and its
     * counted length is at most getMaxInputTextCount; each failure shows its own prompt. It also
     * stores the text in mTxtSendContent, which the send methods post. Example: with the limit of
     * 140, a text counted as 141 shows the exceed-limit prompt and returns false.
     */
    protected synchronized boolean checkSend() {
        boolean result = false;
        if (!Helper.isNetworkAvailable(this)) {
            Helper.PromptAndAnim(this, null, -1, null, R.string.txtNoNetworkPrompt);
        } else {
            mTxtSendContent = mIsFirstClick ? mDefaultTxt : mEditText.getText().toString();
            // A text of only spaces, such as three blanks, passes the length check but fails the
            // trim check and shows the empty prompt.
            if (mTxtSendContent == null || mTxtSendContent.length() < 1 || mTxtSendContent.trim().length() < 1) {
                Helper.PromptAndAnim(this, null, 0, null, R.string.weiboErrorEmpty);
            } else if (Helper.calcTextCount(mTxtSendContent) > getMaxInputTextCount()) {
                Helper.PromptAndAnim(this, null, 0, null, R.string.weiboTextCountExceedLimitation);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 允许输入的字数上限 子类可以重写此方法改变上限值
     */
    protected int getMaxInputTextCount() {
        return MAX_INPUT_TEXT_COUNT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While a send is in progress, back only dismisses the dialog and drops pending
                // success or fail messages, so the screen stays open; the background send itself
                // keeps running.
                if ((mUploadProgress != null) && (mUploadProgress.isShowing())) {
                    mHandler.removeMessages(HANDLE_PROMPT_SHARE_SUCCESS);
                    mHandler.removeMessages(HANDLE_PROMPT_SHARE_FAIL);
                    mUploadProgress.dismiss();
                    result = true;
                    break;
                }
                // no upload in progress: handle back normally
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
       
        return result;
    }
    
    /**
     * Shows the dialog before sendTXWeibo so that MyHandler has one to dismiss when the outcome
     * arrives.
     */
    protected void sendWeibo() {
        mUploadProgress = new CustomProgressDialog(this);
        mUploadProgress.setMessage(getResources().getString(R.string.txtTransformData));
        mUploadProgress.show();
        if (WeiboCenter.TYPE_TENCENT_WEIBO == mShareType) {
            sendTXWeibo();
        }
    }

    /**
     * Posts on a new thread, so mTxtSendContent must already be set by checkSend. The image at
     * mLocalImagePath is opened with try-with-resources, so the stream closes after the post. A
     * path that cannot be opened throws and is reported as a failure with the exception message.
     */
    private void sendSinaWeibo(final WeiboData data) {
        mUploadProgress = new CustomProgressDialog(this);
        mUploadProgress.setMessage(getResources().getString(R.string.txtTransformData));
        mUploadProgress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Weibo weibo = Weibo.createWeibo(data);
                try (FileInputStream image = new FileInputStream(mLocalImagePath)) {
                    weibo.post(mTxtSendContent, image);
                    handlerSuccessMessage(mShareType);
                } catch (Exception e) {
                    e.printStackTrace();
                    handlerErrorMessage(e.getMessage(), mShareType);
                }
            }
        }).start();
    }

    /**
     * Builds fresh ShareData from the checked text, URL and image path, and a new TencentWB, which
     * authorizes first if its session is not ready.
     */
    private void sendTXWeibo() {
        ShareData sharedata = new ShareData(mTxtSendContent, mUrl, mLocalImagePath);
        TencentWB weibo = new TencentWB(mActivity);
        weibo.share(sharedata, new WCShareListener());
    }

    
    /**
     * Turns each TencentWB callback into the matching Handler message.
     */
    private class WCShareListener implements IWCShareListener {
        @Override
        public void onError(String errorMessage, int type) {
            handlerErrorMessage(errorMessage, type);
        }

        @Override
        public void onSuccess(int type) {
            handlerSuccessMessage(type);
        }

        @Override
        public void onCancel(int type) {
            handlerCancelMessage(type);
        }
    }
    
    /**
     * The error text and type go into the bundle under ERROR_MESSAGE and SHARE_TYPE. SHARE_TYPE
     * has the same value, "shareType", as ChooseShareActivity.TYPE, so the chooser reads both back
     * from the result Intent.
     */
    private void handlerErrorMessage(String errorMessage, int shareType) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = HANDLE_PROMPT_SHARE_FAIL;
        bundle.putString(ChooseShareActivity.ERROR_MESSAGE, errorMessage);
        bundle.putInt(SHARE_TYPE, shareType);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    private void handlerSuccessMessage(int type){
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = HANDLE_PROMPT_SHARE_SUCCESS;
        bundle.putInt(SHARE_TYPE, type);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    private void handlerCancelMessage(int type){
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = HANDLE_PROMPT_SHARE_CANCEL;
        bundle.putInt(SHARE_TYPE, type);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Static nested class that holds the activity so it can set its result and finish it.
     */
    protected static class MyHandler extends Handler {
        private Activity mActivity;

        protected MyHandler(Activity context) {
            mActivity = context;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            Intent intent = null;
            // Every case dismisses mUploadProgress, which sendWeibo or sendSinaWeibo creates; only a
            // failed authorization reports before either. The bundle is copied into the result
            // Intent so ChooseShareActivity can read the type and error text.
            switch (msg.what) {
                case HANDLE_PROMPT_SHARE_SUCCESS:
                    mUploadProgress.dismiss();
                    intent = new Intent();
                    intent.putExtras(bundle);
                    mActivity.setResult(ChooseShareActivity.RESULT_ON_SUCCESS, intent);
                    mActivity.finish();
                    break;
                case HANDLE_PROMPT_SHARE_FAIL:
                    if (mUploadProgress != null) mUploadProgress.dismiss();
                    intent = new Intent();
                    intent.putExtras(bundle);
                    mActivity.setResult(ChooseShareActivity.RESULT_ON_FAIL, intent);
                    mActivity.finish();
                    break;
                case HANDLE_PROMPT_SHARE_CANCEL:
                    mUploadProgress.dismiss();
                    intent = new Intent();
                    intent.putExtras(bundle);
                    mActivity.setResult(ChooseShareActivity.RESULT_ON_CANCEL, intent);
                    mActivity.finish();
                    break;
            }
        }

    }
}
