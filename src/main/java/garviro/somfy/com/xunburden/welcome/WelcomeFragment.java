/*
 * Welcome screen fragment that offers login, sign-up or skip. Login and sign-up open their own
 * fragments through addFragmentForResult, each with its own request code. When either one returns
 * RESULT_OK through onFragmentResult, it starts MyActivity and finishes the host activity, which
 * is the same path skip takes directly.
 */
package garviro.somfy.com.xunburden.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavovia.GlobalInfo;

import garviro.somfy.com.xunburden.LoginFragment;
import garviro.somfy.com.xunburden.MyActivity;
import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.SignUpFragment;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * These codes only need to differ from each other, because onFragmentResult checks just the
	 * result code, so success from login or sign-up has the same effect.
	 */
	private static final int RC_LOGIN = 10001;
	private static final int RC_SIGN_UP = 10002;

	@Override
	protected int getRootLayoutId() {
		return R.layout.welcome_fragment;
	}

	@Override
	protected void initUI() {

		findViewById(R.id.vSkip).setOnClickListener(this);
		//如果是已经是有效用户了，则不需要登录注册按钮出现
		if(GlobalInfo.getInstance().isValidUser())
		{
			findViewById(R.id.vLogin).setVisibility(View.GONE);
			findViewById(R.id.vSignUp).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.vLogin).setOnClickListener(this);
			findViewById(R.id.vSignUp).setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.vLogin:
				addFragmentForResult(new LoginFragment(), RC_LOGIN);

				break;
			case R.id.vSignUp:
				addFragmentForResult(new SignUpFragment(), RC_SIGN_UP);

				break;
			case R.id.vSkip:
				startActivity(new Intent(getBaseActivity(),MyActivity.class));
				getBaseActivity().finish();
				break;
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK)				//登录或注册返回RESULT_OK后进入主界面
		{
			startActivity(new Intent(getBaseActivity(),MyActivity.class));
			getBaseActivity().finish();
		}
	}
}
