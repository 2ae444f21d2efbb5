/*
 * Inflates R.layout.about_us and fills its tvVersion text with "版本 " followed by the version that
 * GlobalInfo's single instance reports.
 */
package garviro.somfy.com.xunburden;

import android.widget.TextView;

import com.quavovia.GlobalInfo;

import garviro.somfy.com.xunburden.iframe.BaseFragment;

/**
 * About screen: the app's name and version.
 */
public class AbountUsFragment extends BaseFragment {

    @Override
    protected int getRootLayoutId() {
        return R.layout.about_us;
    }

    @Override
    protected void initUI() {
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("版本 " + GlobalInfo.getInstance().getAppVersion());
    }
}
