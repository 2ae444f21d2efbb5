/*
 * Feeds a pager from the fragment list and title array that the caller supplies. getCount uses
 * only the list, so titles needs at least as many entries as the list. Otherwise getPageTitle
 * throws ArrayIndexOutOfBoundsException, e.g. three fragments with two titles fails on page 2.
 */
package garviro.somfy.com.xunburden;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import garviro.somfy.com.xunburden.iframe.BaseFragment;

/**
 * Pages over a fixed list of fragments; titles[i] is the title of page i.
 */
public class ViewPageAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> mList;
    private String[] mTitles;

    public ViewPageAdapter(FragmentManager fm, List<BaseFragment> list, String[] titles) {
        super(fm);
        mList = list;
        mTitles = titles;
    }

    /**
     * The list is indexed by page position, so the order of fragments is the order of the pages.
     */
    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
