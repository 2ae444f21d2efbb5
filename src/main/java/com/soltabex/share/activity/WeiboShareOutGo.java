/*
 * An Android screen where the user edits a text, optionally with an image, before posting it to
 * one of two weibo services, and then reports the outcome to the calling activity through
 * setResult. onCreate copies the ShareData extra into fields, then fills the editor, the
 * character-count prompt and the image preview. The OK button runs checkSend, which sets
 * mTxtSendContent, so it must run before either sender reads that field. The Sina type may first
 * go through WCShareController.doAuth and then posts on a worker thread; the Tencent type goes
 * through TencentWB with a listener. Every outcome becomes a Message on mHandler, whose MyHandler
 * dismisses the static progress dialog and finishes with a ChooseShareActivity result code.
 */
package com.soltabex.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.soltabex.share.util.FormatTools;
import com.soltabex.share.util.Helper;
import com.soltabex.share.weibo.Weibo;
import com.soltabex.share.weibo.WeiboCenter;
import com.soltabex.share.weibo.WeiboSina;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen for editing and sending a weibo share.
 */
public class WeiboShareOutGo extends Activity implements OnClickListener,
        OnLongClickListener {
    /**
     * Message codes for mHandler; MyHandler maps success, fail and cancel to RESULT_ON_SUCCESS,
     * RESULT_ON_FAIL and RESULT_ON_CANCEL.
     */
    public static final int HANDLE_PROMPT_SHARE_SUCCESS = 200; // share succeeded
    public static final int HANDLE_PROMPT_SHARE_FAIL = 201; // share failed
    public static final int HANDLE_PROMPT_SHARE_CANCEL = 202; // share cancelled
    public static final int REQUEST_CODE_SEND_WEIBO = 2;
    public static final String EXTRA_WEIBO_TYPE = "Extra-webo-type";
    /**
     * Compared with Helper.calcTextCount results, not String.length, through getMaxInputTextCount
     * so a subclass can change the limit.
     */
    public static final int MAX_INPUT_TEXT_COUNT = 140; // maximum number of characters that can be entered
    public static final String SHARE_DATA = "shareData";
    public static final String SHARE_TYPE = "shareType";
    /**
     * Built once at class load from the external storage directory; TMP_IMG_FILE is computed from
     * it at the same time, so reassigning this later does not change TMP_IMG_FILE.
     */
    public static String WA_CAI_WORK_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wacai";
    public static final String TMP_IMG_FILE = WA_CAI_WORK_DIR + "/tmp.jpg"; 
    public ImageView mLogoView;
    protected EditText mEditText;
    /**
     * Set only by checkSend and read by sendSinaWeibo and sendTXWeibo, which therefore send
     * whatever the last successful check captured.
     */
    protected String mTxtSendContent;
    /**
     * Set by onLongClick on the editor and cleared by the text watcher on the next change, so it
     * marks only the edit that follows a long press.
     */
    protected boolean mIsLongClick;
    /**
     * Starts as the shared content; after a long-press edit before the first click it holds the
     * merged text, which both the counter and checkSend then use.
     */
    protected String mDefaultTxt;
    /**
     * While true, the watcher counts mDefaultTxt instead of the editor text and checkSend sends
     * mDefaultTxt; the first plain click on the editor clears it.
     */
    protected boolean mIsFirstClick = true;
    protected TextView mTextCountPrompt;    
    /**
     * Replaced by initData when the intent carries ShareData; otherwise the Sina path is used.
     */
    protected int mShareType = WeiboCenter.TYPE_SINA_WEIBO; // share type
    /**
     * Static and shared by every instance. One of the send methods creates it; only a failed
     * authorization posts a result before that, so only the failure case checks it for null.
     */
    private static CustomProgressDialog mUploadProgress;
    private String mContent;
    private String mUrl;
    private String mShareToken;
    private String mLocalImagePath;
    private Activity mActivity;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * results posted from the upload thread are handled on the UI thread.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Lets the watcher merge the default text with new input only once per activity.
     */
    private boolean mIsFirstLongClick = true;
    /**
     * Handles share results and finishes the activity with the matching result code.
     */
    protected static class MyHandler extends Handler {
        /**
         * Holds the activity so results can be set and the screen finished from handleMessage.
         */
        private Activity mActivity;

        protected MyHandler(Activity context) {
            this.mActivity = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // The bundle carries "shareType" and, for failures, "errorMessage"; it is copied into
            // the result intent so the caller can read both.
            Bundle data = msg.getData();
            Intent intent = new Intent();
            switch (msg.what) {
            case HANDLE_PROMPT_SHARE_SUCCESS:
                mUploadProgress.dismiss();
                intent.putExtras(data);
                mActivity.setResult(ChooseShareActivity.RESULT_ON_SUCCESS, intent); 
                mActivity.finish();
                break;

            case HANDLE_PROMPT_SHARE_FAIL:
                if (mUploadProgress != null) mUploadProgress.dismiss();
                intent.putExtras(data);
                mActivity.setResult(ChooseShareActivity.RESULT_ON_FAIL, intent);
                mActivity.finish();

                break;
            case HANDLE_PROMPT_SHARE_CANCEL:
                mUploadProgress.dismiss();
                intent.putExtras(data);
                mActivity.setResult(ChooseShareActivity.RESULT_ON_CANCEL, intent);
                mActivity.finish();

                break;
            }
        }
    }

    /**
     * Watches the input text and updates the remaining character count.
     */
    TextWatcher mTxtWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Recomputed on each change so a subclass override of getMaxInputTextCount applies.
            final int REMAIN_COUNT = getMaxInputTextCount();
            String inputText = mEditText.getText().toString();
            // Before the first click, the editor shows the default text, so the count is taken
            // from mDefaultTxt.
            if (mIsFirstClick && !mIsLongClick) {
                inputText = mDefaultTxt;
            } else if (mIsFirstClick && mIsLongClick) {                  
                // Cleared before setText below, because setText fires this method again; with both
                // flags already false the nested call does not repeat the merge.
                mIsLongClick = false;
                // on the first long click, append the new input to the default text
                if (mIsFirstLongClick) {
                    mIsFirstLongClick = false;
                    // Text from the change position onward counts as new input; for example,
                    // pasting "XY" at position 3 gives start 3, so newAdded is "XY" and the editor
                    // becomes mDefaultTxt + "XY".
                    String newAdded = inputText.substring(start);
                    inputText = mDefaultTxt + newAdded;
                    mEditText.setText(inputText);
                    mEditText.setSelection(inputText.length());                    
                }                
                // Stored so later counts and checkSend use the merged text while mIsFirstClick is
                // still true.
                mDefaultTxt = inputText;                             
            }

            // With a 140 limit and a count of 145, remain is -5, so the over-limit message is
            // shown with 5.
            int textCount = Helper.calcTextCount(inputText);
            int remain = REMAIN_COUNT - textCount;
            if (remain < 0) {
                String str1 = getResources().getString(
                        R.string.weiboInputTextExceedCount, -remain);
                SpannableStringBuilder span = new SpannableStringBuilder(str1);
                // The span starts at the message length minus the length of
                // Integer.toString(remain), minus sign included, and ends one character before the
                // end; with remain -5 and a 20-character message it colours index 18 only.
                span.setSpan(new ForegroundColorSpan(Color.RED), str1.length()
                        - Integer.toString(remain).length(), str1.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextCountPrompt.setText(span);
            } else {
                String str = getResources().getString(
                        R.string.weiboCharacterCanInput, remain);
                mTextCountPrompt.setText(str);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_publish);
        mActivity = this;
        // initData must run first because initView reads mContent and mLocalImagePath.
        initData();
        initView();
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.editText);
        mEditText.addTextChangedListener(mTxtWatcher);
        mEditText.setOnClickListener(this);
        mEditText.setOnLongClickListener(this);
        mLogoView = (ImageView) findViewById(R.id.imageContent);
        mLogoView.setOnClickListener(this);
        setImage(mLocalImagePath);
       
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.image_pick).setOnClickListener(this);

        mTextCountPrompt = (TextView) findViewById(R.id.tvCountPrompt);
        int count = getMaxInputTextCount() - Helper.calcTextCount(mContent);
        mTextCountPrompt.setText(getResources().getString(
                R.string.weiboCharacterCanInput, count));
        // Set before setText, because setText fires the watcher while mIsFirstClick is true and
        // the watcher then counts mDefaultTxt.
        mDefaultTxt = mContent;
        mEditText.setText(mContent);
        // Puts the cursor after the last character of the prefilled content.
        mEditText.setSelection(mEditText.getText().length());
    }

    private void initData() {
        // With no ShareData extra, every field keeps its default: null strings and the Sina type.
        ShareData data = (ShareData) getIntent().getSerializableExtra(
                SHARE_DATA);
        if (data != null) {
            this.mContent = data.getContent();
            this.mUrl = data.getUrl();
            this.mLocalImagePath = data.getLocalImagePath();
            this.mShareType = data.getType();
            this.mShareToken = data.getToken();
        }
    }

    /**
     * Overridable limit used by both the live counter and checkSend.
     */
    protected int getMaxInputTextCount() {
        return MAX_INPUT_TEXT_COUNT;
    }

    /**
     * Back key dismisses the upload progress if it is showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back while the upload dialog is showing removes queued success and fail messages and
            // returns true, so the screen stays; cancel messages are not removed, and the upload
            // thread keeps running, so a result posted afterwards still reaches MyHandler.
            if (mUploadProgress != null && mUploadProgress.isShowing()) {
                this.mHandler.removeMessages(HANDLE_PROMPT_SHARE_SUCCESS);
                this.mHandler.removeMessages(HANDLE_PROMPT_SHARE_FAIL);
                mUploadProgress.dismiss();
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary image copies when the screen is destroyed, whether or not a share
        // happened.
        deleteTmpFile();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOk) { // send button
	    
            // The Sina path checks the stored token through isActivated and only asks for
            // authorization when it is not active.
            if (this.mShareType == WeiboCenter.TYPE_SINA_WEIBO) {
                final WeiboData data = new WeiboData();
                data.setType(WeiboCenter.TYPE_SINA_WEIBO);
                data.setToken(mShareToken);
                if (!data.isActivated()) {
                    WCShareController.doAuth(mActivity, data.getType(),
                            new IWCAuthListener() {
                                public void onSuccess(WeiboData authData,
                                        int type) {
                                    // The check runs only after authorization succeeds, so a
                                    // failed check leaves the user on the screen with a prompt.
                                    if (checkSend()) {
                                        // The authorized data gets the Sina type before it is
                                        // passed to the sender.
                                        authData.setType(data.getType());
                                        sendSinaWeibo(authData);
                                    }
                                }

                                public void onError(String strError, int type) {
                                    handlerErrorMessage(mActivity
                                            .getResources()
                                            .getString(
                                                    R.string.weibo_prompt_share_error),
                                            mShareType);
                                }

                                // A cancelled authorization posts nothing and shows no dialog, so
                                // the screen stays open.
                                public void onCancel(int type) {
                                }
                            });
                } else if (checkSend()) {
                    sendSinaWeibo(data);
                }
            } else {
                // Non-Sina types skip authorization here; sendWeibo sends only for the Tencent
                // type.
                if (checkSend()) {
                    sendWeibo();
                }
            }

        } else if (id == R.id.btnBack) { // back button
            // No result is set, so the caller gets Activity.RESULT_CANCELED.
            finish();
        } else if (id == R.id.editText) {
            // on the first click, select the whole default text
            if (mIsFirstClick && !mIsLongClick) {
                // Cleared before setText so the watcher triggered by it counts the editor text.
                mIsFirstClick = false;
                mEditText.setText(mDefaultTxt);
                // Selecting the whole default text lets the first typed character replace it; the
                // null check covers screens opened without content.
                if (null != mDefaultTxt)
                    mEditText.setSelection(0, mDefaultTxt.length());
            }
        } else if (id == R.id.image_pick || id == R.id.imageContent) {
            // Empty in this class, so tapping the image or the pick button does nothing unless a
            // subclass overrides it.
            eidtPicture();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.editText) 
            mIsLongClick = true;
        // Returning false leaves the long press unconsumed, so the editor's own long-press
        // behaviour still runs.
        return false;
    }

    /**
     * Edits the picture to share.
     */
    protected void eidtPicture() {
    }

    /**
     * Checks the network and the content before sending.
     * @return true if the content may be sent
     */
    protected synchronized boolean checkSend() {
        // Synchronized on the activity; with no network it prompts and sends nothing.
        if (!Helper.isNetworkAvailable(this)) {
            Helper.PromptAndAnim(this, null, -1, null,
                    R.string.txtNoNetworkPrompt);
            return false;
        }

        // Before the first click mDefaultTxt is sent, which after a long-press edit holds the
        // merged text.
        mTxtSendContent = mIsFirstClick ? mDefaultTxt : mEditText.getText()
                .toString();

        // empty content check
        if (mTxtSendContent == null || mTxtSendContent.length() < 1
                || mTxtSendContent.trim().length() < 1) {
            Helper.PromptAndAnim(this, null, 0, null, R.string.weiboErrorEmpty);
            return false;
        } else if (Helper.calcTextCount(mTxtSendContent) > getMaxInputTextCount()) {
            Helper.PromptAndAnim(this, null, 0, null,
                    R.string.weiboTextCountExceedLimitation);
            return false;
        } else {
            return true;
        }
    }

    private void handlerErrorMessage(String errorMessage, int shareType) {
        // Can be called from the upload thread; sendMessage hands the message to mHandler's
        // thread.
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = HANDLE_PROMPT_SHARE_FAIL;
        bundle.putString("errorMessage", errorMessage);
        bundle.putInt("shareType", shareType);
        msg.setData(bundle);
        this.mHandler.sendMessage(msg);
    }

    private void handlerSuccessMessage(int shareType) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = HANDLE_PROMPT_SHARE_SUCCESS;
        bundle.putInt("shareType", shareType);
        msg.setData(bundle);
        this.mHandler.sendMessage(msg);
    }

    private void handlerCancelMessage(int shareType) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        msg.what = HANDLE_PROMPT_SHARE_CANCEL;
        bundle.putInt("shareType", shareType);
        msg.setData(bundle);
        this.mHandler.sendMessage(msg);
    }

    /**
     * Posts the text and image to Sina Weibo on a background thread.
     */
    private void sendSinaWeibo(final WeiboData data) {
        // Created and shown on the calling thread before the worker starts; each send replaces the
        // static dialog reference.
        mUploadProgress = new CustomProgressDialog(this);
        mUploadProgress.setMessage(getResources().getString(
                R.string.txtTransformData));
        mUploadProgress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    Weibo weibo = new WeiboSina(data);
                    // read the image, falling back to the launcher icon
                    if (Helper.isInvalid(mLocalImagePath)) {
                        FormatTools tool = new FormatTools();
                        is = tool.Drawable2InputStream(mActivity.getResources()
                                .getDrawable(R.drawable.ic_launcher));
                    } else {
                        is = new FileInputStream(mLocalImagePath);
                    }
                    // Blocking post on the worker thread; any exception, including a missing image
                    // file, becomes a fail message with e.getMessage(), which can be null.
                    weibo.post(mTxtSendContent, is);
                    handlerSuccessMessage(mShareType);
                } catch (Exception e) {
                    e.printStackTrace();
                    handlerErrorMessage(e.getMessage(), mShareType);
                } finally {
                    // The stream is closed after both success and failure; close errors are
                    // ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    private void sendTXWeibo() {
        // The fallback logo path is stored in mLocalImagePath, so later sends reuse it.
        if (Helper.isInvalid(mLocalImagePath)) {
            mLocalImagePath = Helper.getShareLogo(mActivity);
        }
        ShareData sharedata = new ShareData(mTxtSendContent, mUrl, mLocalImagePath);
        TencentWB weibo = new TencentWB(mActivity);
        // The outcome arrives through WCShareListener, which turns each callback into a handler
        // message.
        weibo.share(sharedata, new WCShareListener());

    }

    /**
     * Get share bitmap.
     * 
     * @return The bitmap input stream user wanna share.
     */
    protected InputStream getShareBitmap() {
        // Prefer the temporary image
        InputStream is = null;
        // Reads the SD card temp file when the card is available, else the app's private
        // "tmp.jpg"; the caller owns and must close the returned stream.
        try {
            if (Helper.isSDCardAvailable())
                is = new FileInputStream(TMP_IMG_FILE);
            else
                is = openFileInput("tmp.jpg");
        } catch (FileNotFoundException e) {

            // Only a missing file leads here; the asset logo is used, and null is returned if it
            // cannot be opened.
            try {
                // If the temporary image is missing, we share our logo.
                is = getAssets().open("share_logo.jpg");
            } catch (Exception ee) {
                is = null;
            }
        }

        return is;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Bitmap getBitmapFromGallery(Uri bmpUri) {
        Bitmap bmp = null;
        InputStream isGallery = null;
        try {
            // The URI is opened twice, here for decoding and in saveBitmap for copying, because
            // one stream can be read only once.
            isGallery = getContentResolver().openInputStream(bmpUri);
            File img = Helper.createWacaiFile(this, "tmp.jpg");
            saveBitmap(bmpUri, img);
            // Decodes a scaled preview with sample size 4; any exception yields null.
            bmp = createScaledBmp(this, isGallery, true);
        } catch (Exception e) {
            e.printStackTrace();
            bmp = null;
        } finally {
            if (isGallery != null) {
                try {
                    isGallery.close();
                } catch (IOException e) {
                }
            }
        }
        return bmp;
    }

    private void saveBitmap(Uri bmpUri, File img) {
        // Does nothing without a target file or a source URI.
        if (img == null || bmpUri == null)
            return;

        InputStream isGallery = null;
        OutputStream osGallery = null;
        try {
            isGallery = getContentResolver().openInputStream(bmpUri);
            osGallery = new FileOutputStream(img);
            byte[] buff = new byte[1024];
            int len = 0;
            // len starts at 0 so the loop runs; a read of 0 bytes writes nothing, and -1 ends the
            // loop.
            while (len != -1) {
                len = isGallery.read(buff, 0, 1024);
                if (len > 0)
                    osGallery.write(buff, 0, len);
            }
            osGallery.flush();
        } catch (Exception e) {
            // A copy failure is only logged; any bytes already written stay in the file.
            e.printStackTrace();
        } finally {
            if (isGallery != null) {
                try {
                    isGallery.close();
                } catch (IOException e) {
                }
            }
            if (osGallery != null) {
                try {
                    osGallery.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected static Bitmap createScaledBmp(Context context, InputStream is,
            boolean needScale) {
        Bitmap bmp = null;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (needScale) {
                // A sample size of 4 decodes each dimension at a quarter, so an 800x600 image
                // becomes 200x150; 1 keeps full size.
                opts.inSampleSize = 4;
            } else {
                opts.inSampleSize = 1;
            }
            opts.outHeight = (int) (150 * metrics.density);
            // Returns null when the stream cannot be decoded or decoding runs out of memory.
            bmp = BitmapFactory.decodeStream(is, null, opts);
        } catch (OutOfMemoryError e) {
        }
        return bmp;
    }

    /**
     * Shows the upload progress and sends the weibo.
     */
    protected void sendWeibo() {
        // The dialog is shown before the type check; only the Tencent type sends from here,
        // because onClick sends Sina itself.
        mUploadProgress = new CustomProgressDialog(this);
        mUploadProgress.setMessage(getResources().getString(
                R.string.txtTransformData));
        mUploadProgress.show();
        if (WeiboCenter.TYPE_TENCENT_WEIBO == this.mShareType) {
            this.sendTXWeibo();
        }

    }

    /**
     * Deletes the temporary image from internal storage and the SD card.
     */
    public void deleteTmpFile() {
        // Removes the private copy, then the SD card copy if Helper.createWacaiFile returns a
        // file.
        deleteFile("tmp.jpg");
        if (Helper.isSDCardAvailable()) {
            File f = Helper.createWacaiFile(this, "tmp.jpg");
            if (f != null)
                f.delete();
        }
    }


    private void setImage(String localImagePath) {
        InputStream is = null;
        try {
            // A null path makes the File constructor throw NullPointerException, which the catch
            // handles by hiding the image area.
            File file = new File(localImagePath);
            is = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            findViewById(R.id.weibo_image_share).setVisibility(View.GONE);
        }
        if (is != null) {
            // The preview is decoded at full size, and the stream is closed only after decoding.
            Bitmap bmp = createScaledBmp(this, is, false);
            mLogoView.setImageBitmap(bmp);
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Relays TencentWB callbacks to the handler so results finish the screen on the UI thread.
     */
    private class WCShareListener implements IWCShareListener {
        @Override
        public void onSuccess(int type){
            handlerSuccessMessage(type);
        };
        
        @Override
        public void onError(String errorMessage, int type){
            handlerErrorMessage(errorMessage, type);
        };
        
        @Override
        public void onCancel(int type){
            handlerCancelMessage(type);
        }
    };
}
