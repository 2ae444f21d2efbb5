/*
 * Opens the draft named in the request data and fills the receiver and message fields with it.
 * Sending builds a new GarviroData with a fresh uuid, the current time in seconds and the LOCAL
 * origin, and saves it to the server. The keep button writes the edited fields back into local
 * draft storage under the draft's uuid. Both the send button and the OK menu item pass through
 * isValid before sending.
 */
package garviro.somfy.com.xunburden;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.listener.SaveListener;

import com.quavovia.Frame;
import com.quavovia.GlobalInfo;
import com.quavovia.UserProfile;
import com.quavovia.util.Helper;

import garviro.somfy.com.xunburden.data.DraftData;
import garviro.somfy.com.xunburden.data.GarviroData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

/**
 * Edits a saved draft and sends it or keeps it. The draft is deleted only after the server accepts
 * the message.
 */
public class UseDraftFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Draft uuid from the request data. send uses it to delete the draft and saveDraft uses it to
     * overwrite the draft.
     */
    private String mGarviroId;
    private DraftData mGarviro;
    private EditText mEtPhone;
    private EditText mMessage;
    public static final String EXTRA_GARVIRO = "extra.garviro";

    @Override
    protected int getRootLayoutId() {
        return R.layout.use_draft;
    }

    private void initData() {
        // The caller must set request data containing EXTRA_GARVIRO.
        mGarviroId = getRequestData().getString(EXTRA_GARVIRO);

        // Null when no draft matches the id. initUI handles that case.
        mGarviro = DraftData.getDraftDataById(mGarviroId);
    }

    @Override
    protected void initUI() {
        initData();
        // With no draft loaded, the screen closes at once and no listeners are attached.
        if (mGarviro == null) {
            Frame.getInstance().toastPrompt("数据错误");
            remove();
        } else {
            mEtPhone = (EditText) findViewById(R.id.etPhone);
            mMessage = (EditText) findViewById(R.id.etContent);
            mEtPhone.setText(mGarviro.getReceiver());
            mMessage.setText(mGarviro.getMessage());

            findViewById(R.id.vSend).setOnClickListener(this);
            findViewById(R.id.item2).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.vSend:
                if (isValid())
                    send();
                break;
            case R.id.item2:
                saveDraft();
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_ok, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_ok, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                if (isValid())
                    send();
                break;
        }
        // Always returns true, so every menu item is reported as handled, including ones this
        // switch ignores.
        return true;
    }

    private void send() {
        final GarviroData u = new GarviroData();
        u.setOwner(UserProfile.get(UserProfile.KEY_UUID));
        u.setMessage(mMessage.getText().toString());
        u.setReceiver(mEtPhone.getText().toString());
        u.setDate(System.currentTimeMillis() / 1000);
        // A new uuid means the sent message is a separate record from the draft it came from.
        u.setUuid(GlobalInfo.generateUUID());
        u.setComeFrom(GarviroData.LOCAL);

        u.save(getActivity(), new SaveListener() {
            @Override
            public void onSuccess() {
                Frame.getInstance().toastPrompt("发送成功");
                u.saveLocal();
                DraftData.delDraftData(mGarviroId);
                remove();
            }

            @Override
            public void onFailure(int code, String msg) {
                Frame.getInstance().toastPrompt("发送失败:" + msg);
            }
        });

    }

    /**
     * Saves only to local storage, never to the server. The date is reset to the current time in
     * seconds, and the screen closes afterwards.
     */
    private void saveDraft() {
        DraftData u = new DraftData();
        u.setOwner(UserProfile.get(UserProfile.KEY_UUID));
        u.setMessage(mMessage.getText().toString());
        u.setReceiver(mEtPhone.getText().toString());
        u.setDate(System.currentTimeMillis() / 1000);
        // Keeps the draft's own uuid, so the edits replace the draft rather than add another.
        u.setUuid(mGarviroId);
        u.setComeFrom(GarviroData.LOCAL);

        u.saveLocal();
        remove();
    }

    /**
     * Checks the message first and then the phone number, and shows a message for the first empty
     * one. Neither field has a length check.
     */
    private boolean isValid() {
        boolean valid = false;
        if (mMessage == null || Helper.isInvalid(mMessage.getText().toString())) {
            Frame.getInstance().toastPrompt("发送的信息内容不能为空");
        } else if (mEtPhone == null || Helper.isInvalid(mEtPhone.getText().toString())) {
            Frame.getInstance().toastPrompt("发送对象的电话号码不能为空");
        } else {
            valid = true;
        }

        return valid;
    }
}
