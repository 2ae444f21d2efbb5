package garviro.somfy.com.xunburden;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.bmob.v3.Bmob;

import net.youmi.android.AdManager;

import garviro.somfy.com.xunburden.iframe.BaseActivity;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

/**
 * Hosts the navigation drawer and swaps each section's fragment into R.id.container, keeping the
 * title of the current section for the action bar.
 */
public class MyActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    public static final String BMOB_KEY = "YOUR_BMOB_APP_ID";
    /**
     * Static, so it outlives fragments. PersonCenter clears it after its first interstitial, so
     * that ad shows at most once per process.
     */
    public static boolean sIsFirst = true;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Drawer position of the section now shown. onSectionAttached compares against it so that
     * picking the same item again does not rebuild the fragment.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // Bmob must be initialised before any BmobQuery runs, such as the download in MyList.
        Bmob.initialize(this, BMOB_KEY);
        AdManager.getInstance(this).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
        // The drawer fragment is declared in activity_my, so it can only be looked up after
        // setContentView.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // The start screen is GarviroToMe. mPosition is set to 1 below to match it, so choosing
        // drawer item 1 first does not recreate it.
        GarviroToMe fragment = new GarviroToMe();
        mPopStack.add(fragment);
        replaceFragment(fragment);
        // The custom background is set only above SDK 10 and only when an action bar exists.
        // Otherwise the default is kept.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bar1));
        }
        // Replaces the activity title read earlier with the start fragment's own title.
        mTitle = fragment.getCenterTitle();
        mPosition = 1;

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        onSectionAttached(position);
    }

    /**
     * Maps drawer positions 1 to 8 to a new fragment and title. A repeated position is ignored. An
     * unlisted number still updates mPosition but leaves the fragment and title unchanged.
     */
    public void onSectionAttached(int number) {
        if (mPosition != number){
            mPosition = number;
            switch (number) {
                case 1:
                    BaseFragment fragment = new GarviroToMe();
                    mTitle = "世界广场";
                    replaceFragment(fragment);
                    break;
                case 2:
                    mTitle = "个人中心";
                    replaceFragment(new PersonCenter());
                    break;
                case 3:
                    mTitle = "登录";
                    replaceFragment(new LoginFragment());
                    break;
                case 4:
                    mTitle = "反馈";
                    replaceFragment(new FeedBack());
                    break;
                case 5:
                    mTitle = "关于软件";
                    replaceFragment(new AbountUsFragment());
                    break;
                case 6:
                    mTitle = "我的列表";
                    replaceFragment(new MyList());
                    break;
                case 7:
                    mTitle = "收藏";
                    replaceFragment(new MarkList());
                    break;
                case 8:
                    mTitle = "草稿";
                    replaceFragment(new DraftFragment());
                    break;
            }

        }
    }

    /**
     * Clears the pop list so the new section is its only entry. The transaction is not added to
     * the FragmentManager back stack.
     */
    public void replaceFragment(BaseFragment fragment){
        getPop().clear();
        getPop().add(fragment);
        getSupportFragmentManager().beginTransaction().replace(getFragmentContainer(), fragment).commit();
    }

    @Override
    public void reset(){
        // Back to the start section as onCreate shows it: on the pop stack, with its title and
        // position, so that back and the drawer keep working.
        mTitle = "世界广场";
        mPosition = 1;
        replaceFragment(new GarviroToMe());
    }

    /**
     * Assumes an action bar exists, unlike the null check in onCreate.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.my, menu);
            // The title is reapplied each time the menu is rebuilt, so a new mTitle shows on the
            // next menu pass.
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_add:
                // Title is set before the fragment is pushed. The item still falls through to
                // super, whose result is returned.
                mTitle = "私密说说";
                addFragment(new AddMessageFragment());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getFragmentContainer() {
        return R.id.container;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_my, container, false);
            return rootView;
        }

        /**
         * Requires an instance built by newInstance, since otherwise getArguments() is null. The
         * host must be a MyActivity, or the cast fails.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((MyActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

}
