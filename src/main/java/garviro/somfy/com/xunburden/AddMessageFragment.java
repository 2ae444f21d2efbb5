/*
 * Builds a compose screen for a message and a receiver phone field. From there the user can send
 * the message to the Bmob cloud store as a GarviroData record, keep it locally as a DraftData
 * draft, or open a share chooser. Sending starts from either the vSend view or the action_ok menu
 * item. Both send paths and the draft button first pass isValid, which checks only the message
 * text, so an empty receiver is accepted. After a successful cloud save or a draft save, the
 * record is written locally and the fragment removes itself.
 */
package garviro.somfy.com.xunburden;

import android.os.Bundle;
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
import com.soltabex.share.data.ShareData;

import garviro.somfy.com.xunburden.data.DraftData;
import garviro.somfy.com.xunburden.data.GarviroData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;
import garviro.somfy.com.xunburden.share.ChooserShare;
import garviro.somfy.com.xunburden.share.WeiboShareDetail;

public class AddMessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Receiver text is copied as typed into setReceiver and is never validated.
     */
    private EditText mEtPhone;
    private EditText mMessage;

    @Override
    protected int getRootLayoutId() {
        return R.layout.add_message;
    }

    @Override
    protected void initUI() {
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mMessage = (EditText) findViewById(R.id.etContent);

        // All three clickable views share the fragment's onClick, which dispatches on the view id.
        findViewById(R.id.vSend).setOnClickListener(AddMessageFragment.this);
        findViewById(R.id.item1).setOnClickListener(AddMessageFragment.this);
        findViewById(R.id.item2).setOnClickListener(AddMessageFragment.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item1:
                if(isValid()){
                    saveDraft();
                }
                break;
            case R.id.item2:
                // The share path sends a fixed link with empty content and an empty image path,
                // not the typed message; the ShareData reaches ChooserShare through a Bundle under
                // WeiboShareDetail.EXTRA_SHARE_DATA.
                ShareData shareData = new ShareData();
                shareData.setContent("");
                shareData.setUrl("http://www.baidu.com");
                shareData.setLocalImagePath("");

                ChooserShare chooserShare = new ChooserShare(getBaseActivity(), AddMessageFragment.this);
                Bundle b = new Bundle();
                b.putSerializable(WeiboShareDetail.EXTRA_SHARE_DATA, shareData);
                chooserShare.setRequestData(b);
                chooserShare.show();
                break;
            case R.id.vSend:
                if(isValid()){
                    send();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu reuses the menu_ok resource of the options menu; clearing first keeps
        // items from piling up over repeated inflations.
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
                if(isValid()){
                    send();
                }
                break;
            default:
                break;
        }

        // Returns true for every item, unknown ones included, so the selection is always reported
        // as handled here.
        return true;
    }

    private void send() {
        // u is final because the anonymous SaveListener writes it locally in onSuccess.
        final GarviroData u = new GarviroData();
        u.setOwner(UserProfile.get(UserProfile.KEY_UUID));
        u.setMessage(mMessage.getText().toString());
        u.setReceiver(mEtPhone.getText().toString());
        // Dates are kept in whole seconds since the epoch, e.g. 1,700,000,000,123 ms is stored as
        // 1,700,000,000.
        u.setDate(System.currentTimeMillis() / 1000);
        u.setUuid(GlobalInfo.generateUUID());
        u.setComeFrom(GarviroData.LOCAL);
        u.save(getActivity(), new SaveListener() {
            @Override
            public void onSuccess() {
                Frame.getInstance().toastPrompt("发送成功");
                // The local copy is written only after the cloud save succeeds; on failure nothing
                // is stored and the fragment stays open with the text intact.
                u.saveLocal();
                remove();
            }

            @Override
            public void onFailure(int code, String msg) {
                Frame.getInstance().toastPrompt("发送失败" + ":" + msg);
            }
        });
    }

    private void saveDraft() {
        // Fills the same fields as send but only saves locally and never contacts the server;
        // comeFrom still uses GarviroData.LOCAL.
        DraftData u = new DraftData();
        u.setOwner(UserProfile.get(UserProfile.KEY_UUID));
        u.setMessage(mMessage.getText().toString());
        u.setReceiver(mEtPhone.getText().toString());
        u.setDate(System.currentTimeMillis() / 1000);
        u.setUuid(GlobalInfo.generateUUID());
        u.setComeFrom(GarviroData.LOCAL);
        u.saveLocal();

        Frame.getInstance().toastPrompt("已保存至草稿箱");
        remove();
    }

    private boolean isValid() {
        // The null check covers a call made before initUI has found the view; emptiness is judged
        // by Helper.isInvalid, and the receiver field plays no part.
        if(mMessage == null || Helper.isInvalid(mMessage.getText().toString())){
            Frame.getInstance().toastPrompt("发送的信息内容不能为空");
            return false;
        }else
            return true;
    }
}
