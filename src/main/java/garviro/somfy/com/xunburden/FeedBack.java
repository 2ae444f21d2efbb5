/*
 * Collects a feedback message and a phone number, checks that the message is not blank, and saves
 * both as a FeedBackData record through Bmob's asynchronous save, toasting success or the server's
 * error text. The vSend button and the action_ok menu item run the same check-then-send path.
 */
package garviro.somfy.com.xunburden;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.listener.SaveListener;

import com.quavovia.Frame;
import com.quavovia.util.Helper;

import garviro.somfy.com.xunburden.data.FeedBackData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class FeedBack extends BaseFragment implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtContent;

    @Override
    protected int getRootLayoutId() {
        return R.layout.feed_back;
    }


    @Override
    protected void initUI() {
        mEtPhone = (EditText) findViewById(R.id.etPhones);
        mEtContent = (EditText) findViewById(R.id.etContent);
        findViewById(R.id.vSend).setOnClickListener(this);
    }

    /**
     * Only the content field is checked; the phone field may be empty and is sent exactly as
     * typed.
     */
    private boolean checkValid() {
        boolean valid = true;
        if (mEtContent == null || Helper.isInvalid(mEtContent.getText().toString())) {
            valid = false;
            Frame.getInstance().toastPrompt("反馈内容不能为空");
        }
        return valid;
    }

    private void send() {
        FeedBackData f = new FeedBackData();
        f.setContents(mEtContent.getText().toString());
        f.setPhone(mEtPhone.getText().toString());
        // Both fields are read before this call, so edits made while the save is pending are not
        // sent.
        f.save(getBaseActivity(), new SaveListener() {
            @Override
            public void onSuccess() {
                Frame.getInstance().toastPrompt("反馈成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                Frame.getInstance().toastPrompt("反馈失败:" + msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vSend:
                if (checkValid()) {
                    send();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves menu_ok as the only items, dropping anything the host added.
        menu.clear();
        inflater.inflate(R.menu.menu_ok, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                if (checkValid()) {
                    send();
                }
                break;
            default:
                break;
        }

        // The superclass result is returned for every item, including action_ok.
        return super.onOptionsItemSelected(item);
    }


}
