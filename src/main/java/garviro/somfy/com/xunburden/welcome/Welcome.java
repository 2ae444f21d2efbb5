/*
 * Startup activity that initialises the ad SDK and the Bmob backend, sets the welcome layout, then
 * hands off to MyActivity.
 */
package garviro.somfy.com.xunburden.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bmob.v3.Bmob;

import net.youmi.android.AdManager;

import garviro.somfy.com.xunburden.MyActivity;
import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.iframe.BaseActivity;

public class Welcome extends BaseActivity implements View.OnClickListener{


	@Override
	public int getFragmentContainer() {
		return R.id.container;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AdManager.getInstance(this).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
		// User data collection is switched on right after the ad manager is initialised, before
		// any layout is set.
		AdManager.getInstance(this).setUserDataCollect(true); //设置用户数据采集
		setContentView(R.layout.welcome);
		//初始化Bmob 的 Application ID
		Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");

		startActivity(new Intent(this, MyActivity.class));
		// Finishing right after starting MyActivity takes this screen off the back stack, so
		// pressing back from MyActivity does not return here.
		finish();
	}



	@Override
	public void onClick(View v) {
	}
}
