/*
 * Fragment that inflates the welcome_pager layout through BaseFragment, leaves initUI empty and
 * exposes the EXTRA_BACK key string.
 */
package garviro.somfy.com.xunburden.welcome;

import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class WelcomePager extends BaseFragment
{
	public static final String EXTRA_BACK = "extra.back";

	@Override
	protected int getRootLayoutId() {
		return R.layout.welcome_pager;
	}

	@Override
	protected void initUI() {
	}
}
