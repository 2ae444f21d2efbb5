/*
 * Fragment that hands BaseFragment a layout id of 0 and does no UI setup.
 */
package garviro.somfy.com.xunburden.welcome;

import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class EnterFragment extends BaseFragment {
	@Override
	protected int getRootLayoutId() {
		return 0;
	}

	@Override
	protected void initUI() {

	}
}
