package garviro.somfy.com.xunburden.ad;

import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

/**
 * One page of the feed's header pager: a plain picture page.
 */
public class AdPager extends BaseFragment {

    @Override
    protected int getRootLayoutId() {
        return R.layout.ad_pager;
    }

    @Override
    protected void initUI() {
    }
}
