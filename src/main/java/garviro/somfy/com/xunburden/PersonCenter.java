/*
 * Builds the personal center screen. It preloads an interstitial ad and shows it while
 * MyActivity.sIsFirst is still true, fills in counts of marked entries, own entries and drafts
 * along with the stored user name, and places a banner ad. Taps on the three items add the
 * MarkList, MyList or DraftFragment screen. The exit view deletes the local tn table,
 * reinitializes GlobalInfo and asks MyActivity to return to its start section. The share menu item
 * hands a mostly empty ShareData to ChooserShare.
 */
package garviro.somfy.com.xunburden;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovia.Frame;
import com.quavovia.GlobalInfo;
import com.quavovia.UserProfile;
import com.soltabex.share.data.ShareData;

import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.spot.SpotManager;

import garviro.somfy.com.xunburden.data.DraftData;
import garviro.somfy.com.xunburden.data.GarviroData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;
import garviro.somfy.com.xunburden.share.ChooserShare;
import garviro.somfy.com.xunburden.share.WeiboShareDetail;

public class PersonCenter extends BaseFragment implements View.OnClickListener {
    @Override
    protected int getRootLayoutId() {
        return R.layout.person_center;
    }

    @Override
    protected void initUI() {
        //预加载插屏广告
        SpotManager.getInstance(getBaseActivity()).loadSpotAds();

        //设置插屏广告的展示方向
        SpotManager.getInstance(getBaseActivity()).setSpotOrientation(1);

        //展示插屏广告
        if (MyActivity.sIsFirst){
            // sIsFirst is a static flag in MyActivity, so the interstitial shows on the first
            // PersonCenter opened after that class loads, and later instances skip it.
            SpotManager.getInstance(getBaseActivity()).showSpotAds(getBaseActivity());
            MyActivity.sIsFirst = false;
        }


        // Each of the four views routes to onClick below, which picks the action by view id.
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
        findViewById(R.id.tvExit).setOnClickListener(this);
        // Counts and the user name are read once per initUI, so they reflect storage at the time
        // the screen is built.
        initData();
        AdView adView = new AdView(getBaseActivity(), AdSize.SIZE_320x50);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        adLayout.addView(adView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from menu_share2 in the menu for this screen.
        menu.clear();
        inflater.inflate(R.menu.menu_share2, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_share:
                ShareData shareData = new ShareData();
                // The content and the local image path are empty strings; only the URL is filled
                // in.
                shareData.setContent("");
                shareData.setUrl("http://www.baidu.com");
                shareData.setLocalImagePath("");

                ChooserShare chooserShare = new ChooserShare(getBaseActivity(), this);
                Bundle bundle = new Bundle();
                // The ShareData goes to ChooserShare in a bundle under
                // WeiboShareDetail.EXTRA_SHARE_DATA, so it must stay serializable.
                bundle.putSerializable(WeiboShareDetail.EXTRA_SHARE_DATA, shareData);
                chooserShare.setRequestData(bundle);
                chooserShare.show();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData(){
        long markNum = GarviroData.getMarkNum();
        long myListNum = GarviroData.getMyListNum();
        long draftNum = DraftData.getDraftNum();
        TextView tvMarkNum = (TextView) findViewById(R.id.tvMarkNum);
        // Counts are shown as decimal text by concatenating them with an empty string.
        tvMarkNum.setText(""+markNum);
        TextView tvMyListNum = (TextView) findViewById(R.id.tvListNum);
        tvMyListNum.setText(""+myListNum);
        TextView tvDraftNum = (TextView) findViewById(R.id.tvDraftNum);
        tvDraftNum.setText(""+draftNum);
        TextView tvUser = (TextView) findViewById(R.id.tvUser);
        // Shows the profile value stored under KEY_USER_NAME.
        tvUser.setText(UserProfile.get(UserProfile.KEY_USER_NAME));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item1:
                // Screens open through add, on top of this one, rather than through MyActivity's
                // replaceFragment.
                add(new MarkList());
            break;
            case R.id.item2:
                add(new MyList());
            break;
            case R.id.item3:
                add(new DraftFragment());
            break;
            case R.id.tvExit:
                exitUser();
            break;
        }
    }

    private void exitUser(){
        String sql = "delete from tn";
        // Every row of the tn table is deleted before GlobalInfo is reinitialized.
        Frame.getInstance().getDB().execSQL(sql);
        // The reset that follows needs the host to be a MyActivity, or the cast fails; it runs
        // last, so the start screen is built after local state is cleared.
        GlobalInfo.getInstance().init();
        ((MyActivity)getBaseActivity()).reset();
    }
}
