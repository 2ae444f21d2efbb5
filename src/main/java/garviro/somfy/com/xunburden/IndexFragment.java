/*
 * Builds a three-tab screen in which a ViewPager holding GarviroToMe pages is bound to a
 * PagerSlidingTabStrip that draws the tab headers and follows paging. The setup runs once from
 * initUI, after which downLoadGarviro is called.
 */
package garviro.somfy.com.xunburden;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import garviro.somfy.com.xunburden.iframe.BaseFragment;
import com.astuetz.PagerSlidingTabStrip;

public class IndexFragment extends BaseFragment {


    @Override
    protected int getRootLayoutId() {
        return R.layout.index;
    }

    private PagerSlidingTabStrip mSlideTab;


    @Override
    protected void initUI() {
        initTab();
    }


    private void initTab() {
        mSlideTab = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Pages and titles are matched by index, so both must keep the same length and order. Each
        // tab gets its own GarviroToMe instance.
        List<BaseFragment> lists = new ArrayList<BaseFragment>();
        lists.add(new GarviroToMe());
        lists.add(new GarviroToMe());
        lists.add(new GarviroToMe());
        String[] titles = new String[]{"World", "Tell Me", "My Tell"};
        // The child fragment manager is used because the pages live inside this fragment, not
        // directly in the activity.
        ViewPageAdapter adapter = new ViewPageAdapter(getChildFragmentManager(), lists, titles);
        viewPager.setAdapter(adapter);
        // The strip takes its tabs from the pager's adapter, so the adapter must be set first.
        mSlideTab.setViewPager(viewPager);

        downLoadGarviro();
    }

    public void downLoadGarviro() {
    }


}
