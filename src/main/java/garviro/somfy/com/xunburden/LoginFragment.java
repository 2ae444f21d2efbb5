/*
 * Either the vLogin button or the action_share_ok menu item copies the phone and password into a
 * UserInfo, once isValid passes, and hands it to login; vRes opens SignUpFragment instead. login
 * sends the pair to the cloud endpoint and handles the reply asynchronously in its listener.
 * There, the first results entry is written to UserProfile before GlobalInfo.init runs, and the
 * fragment swap is posted to the UI thread. Every failure path ends in a toast, except an
 * exception while building the request.
 */
package garviro.somfy.com.xunburden;

import android.app.Activity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.listener.CloudCodeListener;

import com.quavovia.Frame;
import com.quavovia.GlobalInfo;
import com.quavovia.UserProfile;
import com.quavovia.util.Helper;

import org.json.JSONArray;
import org.json.JSONObject;

import garviro.somfy.com.xunburden.data.UserInfo;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

/**
 * Phone and password login through the "login" cloud endpoint. On success it stores the returned
 * fields in UserProfile, re-initialises GlobalInfo and swaps in GarviroToMe.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtPassword;

    @Override
    protected int getRootLayoutId() {
        return R.layout.login;
    }


    @Override
    protected void initUI() {

        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mEtPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.vLogin).setOnClickListener(this);
        findViewById(R.id.vRes).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vLogin:
                if (isValid()) {
                    // Same steps as the action_share_ok menu item: copy both fields into a new
                    // UserInfo and pass it to login.
                    UserInfo u = new UserInfo();
                    u.setAccount(mEtPhone.getText().toString());
                    u.setPassword(mEtPassword.getText().toString());
                    login(u);
                }
                break;
            case R.id.vRes:
                SignUpFragment signUpFragment = new SignUpFragment();
                add(signUpFragment);
            default:
                break;
        }

    }

    /**
     * Checks run in order and stop at the first failure, showing one toast each. The order is:
     * phone missing or blank, phone shorter than 11 characters, password missing or blank, password
     * shorter than 6. Only minimum lengths are enforced, so longer or non-digit input passes.
     */
    private boolean isValid() {
        boolean rs = true;
        if (mEtPhone == null || Helper.isInvalid(mEtPhone.getText().toString())) {
            rs = false;
            Frame.getInstance().toastPrompt("手机号码错误");
        } else if (mEtPhone.getText().toString().length() < 11) {
            rs = false;
            Frame.getInstance().toastPrompt("请输入正确的11位手机号码");
        } else if (mEtPassword == null || Helper.isInvalid(mEtPassword.getText().toString())) {
            rs = false;
            Frame.getInstance().toastPrompt("密码错误");
        } else if (mEtPassword.getText().toString().length() < 6) {
            Frame.getInstance().toastPrompt("密码不能少于6位");
            rs = false;
        }
        return rs;
    }

    /**
     * Sends account and password as a JSON object to the endpoint named login; the outcome arrives
     * only through the listener, never as a return value. Exceptions raised while building the
     * request land in the outer catch, which shows nothing.
     */
    public void login(UserInfo u) {
        try {
            String cloudCodeName = "login";
            JSONObject params = new JSONObject();
            params.put("account", u.getAccount());
            params.put("password", u.getPassword());

            AsyncCustomEndpoints cloudCode = new AsyncCustomEndpoints();
            cloudCode.callEndpoint(getBaseActivity(), cloudCodeName, params, new CloudCodeListener() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        // The reply text carries escaped quotes; turning each backslash-quote pair
                        // back into a plain quote lets it parse as a JSON object.
                        String jsonStr = result.toString().replace("\\\"", "\"");
                        JSONArray array = new JSONObject(jsonStr).optJSONArray("results");
                        // A missing or empty results array is reported with the same failure toast
                        // as a parse error.
                        if (array == null || array.length() == 0) {
                            Frame.getInstance().toastPrompt("登录失败");
                        } else {
                            // Only the first entry is read; optString returns an empty string for
                            // absent fields instead of throwing.
                            JSONObject user = array.optJSONObject(0);
                            String uuid = user.optString("uuid");
                            String objectId = user.optString("21669f891c");
                            String account = user.optString("account");
                            UserProfile.put(UserProfile.KEY_USER_OID, objectId);
                            UserProfile.put(UserProfile.KEY_UUID, uuid);
                            UserProfile.put(UserProfile.KEY_USER_NAME, account);
                            Frame.getInstance().toastPrompt("登录成功");
                            // GlobalInfo is re-initialised only after all three profile values
                            // have been written.
                            GlobalInfo.getInstance().init();
                            setResultCode(Activity.RESULT_OK);
                            // The swap is posted to the UI thread so it runs there whichever
                            // thread delivers the callback; the host activity must be a MyActivity
                            // or the cast throws.
                            getBaseActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GarviroToMe me = new GarviroToMe();
                                    ((MyActivity) getBaseActivity()).replaceFragment(me);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any parse error, such as a reply that is not JSON, ends in this failure
                        // toast.
                        Frame.getInstance().toastPrompt("登录失败");
                    }
                    // The raw reply is logged after either branch, including after a failed parse.
                    Log.i("garviro", "result = " + result.toString());
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Transport or server errors show the message supplied by the callback.
                    Frame.getInstance().toastPrompt("登录失败:" + msg);
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // This fragment uses menu_share, whose action_share_ok item triggers the same login as the
        // button.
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
                    login(u);
                }
                break;
            default:
                break;
        }

        // The superclass result is returned for every item, even after a login attempt.
        return super.onOptionsItemSelected(item);
    }

}
