/*
 * Registration form that checks a phone number and a password, then saves them to the server as a
 * UserInfo record. The record is tied to the current global user's uuid. The sign-up button and
 * the share menu item both run the same check-then-save path.
 */
package garviro.somfy.com.xunburden;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.listener.SaveListener;

import com.quavovia.Frame;
import com.quavovia.GlobalInfo;
import com.quavovia.util.Helper;

import garviro.somfy.com.xunburden.data.UserInfo;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class SignUpFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEtPhone;
    private EditText mEtPassword;

    @Override
    protected int getRootLayoutId() {
        return R.layout.sign_up;
    }

    @Override
    protected void initUI() {
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mEtPassword = (EditText) findViewById(R.id.etPassword);


        findViewById(R.id.vSignUp).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vSignUp:
                // Nothing is sent unless every check passes. isValid has already shown the reason
                // for any failure.
                if (isValid()) {
                    UserInfo u = new UserInfo();
                    u.setAccount(mEtPhone.getText().toString());
                    u.setPassword(mEtPassword.getText().toString());

                    signUp(u);
                }
                break;
        }
    }

    /**
     * Runs the checks in order and shows a message only for the first one that fails. The phone
     * must be at least 11 characters long, so 10 is rejected and 12 is accepted. The password
     * needs at least 6.
     */
    private boolean isValid() {
        boolean valid = false;
        if (mEtPhone == null || Helper.isInvalid(mEtPhone.getText().toString())) {
            Frame.getInstance().toastPrompt("手机号码错误");
        } else if (mEtPhone.getText().toString().length() < 11) {
            Frame.getInstance().toastPrompt("请输入正确的11位手机号码");
        } else if (mEtPassword == null || Helper.isInvalid(mEtPassword.getText().toString())) {
            Frame.getInstance().toastPrompt("密码错误");
        } else if (mEtPassword.getText().toString().length() < 6) {
            Frame.getInstance().toastPrompt("密码不能少于6位");
        } else {
            valid = true;
        }


        return valid;
    }

    public void signUp(UserInfo u) {
        // Uses the uuid of the user already held in GlobalInfo, so the account is attached to that
        // user instead of getting a new id.
        u.setUuid(GlobalInfo.getInstance().getUser().getUuid());
        u.save(getBaseActivity(), new SaveListener() {
            @Override
            public void onSuccess() {
                Frame.getInstance().toastPrompt("注册成功");
            }

            @Override
            public void onFailure(int code, String msg) {
            Frame.getInstance().toastPrompt("注册失败:"+msg);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating, so entries are not added twice.
        menu.clear();
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share_ok:
                if (isValid()) {
                    UserInfo u = new UserInfo();
                    u.setAccount(mEtPhone.getText().toString());
                    u.setPassword(mEtPassword.getText().toString());

                    signUp(u);
                }
                break;
        }
        // Returns the superclass result even after this fragment has handled the sign-up item.
        return super.onOptionsItemSelected(item);
    }
}
