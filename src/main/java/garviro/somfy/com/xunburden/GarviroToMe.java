/*
 * Shows a pull-to-refresh list of messages from local storage, with an ad pager as the first row.
 * initUI starts a background fetch and shows the stored records at once. When the fetch succeeds
 * it stores each record locally and calls refresh(), which rebuilds the list from
 * GarviroData.getTotalData(). Praise and bookmark taps change a record in place, save it locally
 * and update the row. Opening a record's detail screen uses request code RC_GO_TO_DETAIL, and
 * onFragmentResult reloads the list when that screen returns.
 */
package garviro.somfy.com.xunburden;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.quavovia.Frame;
import com.quavovia.UserProfile;
import com.quavovia.util.Helper;
import com.phkg.b.BannerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garviro.somfy.com.xunburden.ad.AdPager;
import garviro.somfy.com.xunburden.data.GarviroData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;
import garviro.somfy.com.xunburden.message.MessageDetail;
import garviro.somfy.com.xunburden.pull.ActionBarPullToRefresh;
import garviro.somfy.com.xunburden.pull.Constants;
import garviro.somfy.com.xunburden.pull.PullToRefreshLayout;
import garviro.somfy.com.xunburden.pull.listeners.OnRefreshListener;

public class GarviroToMe extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    /**
     * Request code for the detail screen. onFragmentResult matches it to decide whether to reload
     * the list.
     */
    public static final int RC_GO_TO_DETAIL = 1101;
    private ListView mListView;
    private BannerView mBanner;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Created on the first refresh() and reused after that, so the ListView keeps one adapter and
     * later refreshes only swap its data.
     */
    private GarviroAdapter mAdapter;

    @Override
    protected int getRootLayoutId() {
        return R.layout.garviro_me;
    }

    @Override
    protected void initUI() {

        initTitle();
        // Starts the server fetch before the views are looked up. The refresh() at the end of this
        // method shows stored data without waiting for it.
        downLoadGarviro();

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

        // Lets every child of the layout start a pull, and reports each pull to onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);


        mListView = (ListView) findViewById(R.id.lv);

        refresh();
    }

    /**
     * Reloads every stored record and chooses between the empty-state text and the list. When
     * there are no records the whole ListView is hidden, so the ad header row is hidden too.
     */
    private void refresh() {
        ArrayList<GarviroData> datas = GarviroData.getTotalData();
        if (datas == null || datas.size() == 0) {
            findViewById(R.id.tvNone).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvNone).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        if (mAdapter == null) {
            mAdapter = new GarviroAdapter(getActivity(), datas);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(datas);
            mAdapter.notifyDataSetChanged();
            mListView.invalidate();
        }
    }

    public String getCenterTitle() {
        return "世界广场";
    }

    public void initTitle() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefreshStarted(View view) {

        // doInBackground runs off the UI thread, and onPostExecute runs back on it, which is why
        // the spinner is hidden there.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Keeps the spinner up for at least 3 seconds. downLoadGarviro() only starts
                    // another thread, so setRefreshComplete() does not wait for the fetch to
                    // finish.
                    Thread.sleep(Constants.SIMULATED_REFRESH_LENGTH);
                    downLoadGarviro();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mPullToRefreshLayout.setRefreshComplete();
            }
        }
        .execute();
    }

    /**
     * Runs the query on a new thread and reports the outcome through the FindListener callbacks.
     * It does not return the records itself.
     */
    public void downLoadGarviro() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                BmobQuery<GarviroData> query = new BmobQuery<GarviroData>();

                // Stored in seconds by onSuccess below.
                long lastTime = UserProfile.get(UserProfile.KEY_DOWN_LOAD, 0);

                // Caps how many records one query can return at 10000.
                query.setLimit(10000);
                query.findObjects(getActivity(), new FindListener<GarviroData>() {
                    @Override
                    public void onSuccess(List<GarviroData> garviroDatas) {
                        // The time is saved in seconds, even when the result is empty. For
                        // 1700000000123 ms it stores 1700000000.
                        UserProfile.put(UserProfile.KEY_DOWN_LOAD, System.currentTimeMillis()/1000);
                        // An empty or null result leaves the list as it was. The download time
                        // above is still updated.
                        if (garviroDatas != null && garviroDatas.size() > 0) {
                            for (GarviroData u : garviroDatas) {
                                // Records are written to local storage first, because refresh()
                                // reads from there and not from this result.
                                u.saveLocal();
                            }
                            refresh();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Shows the server's message after a fixed prefix. Nothing is retried.
                        Frame.getInstance().toastPrompt("下载失败：" + msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Adapter for the list. Row 0 is always the ad header, and each later row is one record. One
     * click handler serves every row, and it finds the record through the view's tag.
     */
    public class GarviroAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Can be null. getCount then treats it as empty and the list has only the header.
         */
        private ArrayList<GarviroData> mDatas;

        public GarviroAdapter(Context ctx, ArrayList<GarviroData> datas) {
            mContext = ctx;
            mInflater = LayoutInflater.from(ctx);
            mDatas = datas;
        }

        public void setData(ArrayList<GarviroData> data) {
            mDatas = data;
        }

        @Override
        public int getCount() {
            // Adds one for the header. With 3 records the count is 4, and positions 1 to 3 map to
            // indexes 0 to 2.
            return (mDatas == null ? 0 : mDatas.size()) + 1;
        }

        // position 0 is the ad header, data rows follow
        @Override
        public Object getItem(int position) {

            return position == 0 ? null : mDatas.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep the ListView from handing a row view to the header or a header
            // view to a row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            int type = getItemViewType(position);
            // Views are built only when none is recycled. A recycled header keeps its existing
            // pager.
            if (view == null) {
                if (type == 0) {
                    view = mInflater.inflate(R.layout.ad_fragment, null);
                    ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp);
                    List<BaseFragment> list = new ArrayList<BaseFragment>();
                    list.add(new AdPager());
                    list.add(new AdPager());
                    // Uses the child fragment manager, so the ad pages belong to this fragment.
                    AdViewPagerAdater adapter = new AdViewPagerAdater(getChildFragmentManager(), list);
                    viewPager.setAdapter(adapter);
                } else if (type == 1) {
                    view = mInflater.inflate(R.layout.list_item_garviro, null);
                }
            }
            // Rows are refilled every time, because a recycled row view still shows the previous
            // record.
            if (type != 0) {
                GarviroData item = (GarviroData) getItem(position);
                fillItem(item, view);
            }


            return view;
        }

        /**
         * Pager adapter that serves the fragments it is given, in list order.
         */
        public class AdViewPagerAdater extends FragmentPagerAdapter {
            private List<BaseFragment> mList;


            public AdViewPagerAdater(FragmentManager fm, List<BaseFragment> list) {
                super(fm);
                mList = list;
            }

            @Override
            public Fragment getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList == null ? 0 : mList.size();
            }
        }

        /**
         * Binds one record to a row view. It tags each clickable view with the record because
         * views are recycled and the shared onClick needs the current one. A null item is ignored.
         */
        private void fillItem(GarviroData item, View view) {
            if (item == null)
                return;

            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);

            // Dates are stored in seconds and Date needs milliseconds. For example, 1700000000
            // becomes 1700000000000.
            String strDate = Helper.formatter2.format(new Date(item.getDate() * 1000));
            tvDate.setText(strDate);

            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvMessage.setText(item.getMessage());

            ImageView ivMark = (ImageView) view.findViewById(R.id.vItem1);
            // Only a mark of 1 shows the filled icon. Any other value shows the plain one.
            if (item.getMark() == 1)
                ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
            else
                ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
            ImageView ivPraise = (ImageView) view.findViewById(R.id.iv3);
            if (item.getPraise() == 1)
                ivPraise.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
            else
                ivPraise.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));

            TextView tvComment = (TextView) view.findViewById(R.id.vItem2);
            tvComment.setText("" + item.getCommentNum());

            TextView tvPraise = (TextView) view.findViewById(R.id.vItem3);
            tvPraise.setText("" + item.getPraiseNum());

            tvComment.setTag(item);
            tvComment.setOnClickListener(this);
            tvPraise.setTag(item);
            tvPraise.setOnClickListener(this);
            tvMessage.setTag(item);
            tvMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GarviroData u = (GarviroData) view.getTag();
                    if (u != null)
                        gotoDetail(u.getUuid());
                }
            });
            view.findViewById(R.id.rlItem3).setTag(item);
            view.findViewById(R.id.rlItem3).setOnClickListener(this);
            view.findViewById(R.id.rlItem2).setTag(item);
            view.findViewById(R.id.rlItem2).setOnClickListener(this);
            view.findViewById(R.id.rlItem1).setTag(item);
            view.findViewById(R.id.rlItem1).setOnClickListener(this);
        }

        /**
         * Handles taps on the count text and on the praise, comment and bookmark containers. Each
         * one reads the record from the tapped view's tag and returns early when there is none.
         */
        @Override
        public void onClick(View v) {
            GarviroData u = (GarviroData) v.getTag();

            if (u == null)
                return;
            switch (v.getId()) {
                // Tapping the count text toggles praise and its icon in local storage only. The
                // rlItem3 branch also saves to the server.
                case R.id.vItem3:

                    TextView tv = (TextView) v;
                    // The praise icon sits next to the count text, so it is looked up through the
                    // parent rather than inside the text view.
                    ImageView iv0 = (ImageView) ((View) v.getParent()).findViewById(R.id.iv3);
                    long num = u.getPraiseNum();
                    // A praise of 0 becomes 1 and the count goes up by one. Otherwise the praise
                    // is cleared and the count goes down. For example, 5 with praise 0 shows 6 and
                    // the filled icon.
                    if (u.getPraise() == 0) {
                        u.setPraise(1);
                        num += 1;
                        iv0.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                    } else {
                        u.setPraise(0);
                        num -= 1;
                        iv0.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                    }
                    tv.setText("" + num);
                    u.setPraiseNum(num);

                    u.saveLocal();
                    break;
                case R.id.rlItem3:
                    // Here v is the container, so the count and the icon are looked up inside it.
                    TextView tv2 = (TextView) v.findViewById(R.id.vItem3);
                    ImageView iv = (ImageView) v.findViewById(R.id.iv3);
                    long num2 = u.getPraiseNum();
                    if (u.getPraise() == 0) {
                        u.setPraise(1);
                        num2 += 1;
                        iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));

                        Frame.getInstance().toastPrompt("已赞");
                    } else {
                        u.setPraise(0);
                        num2 -= 1;
                        iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));

                        Frame.getInstance().toastPrompt("取消赞");
                    }
                    tv2.setText("" + num2);
                    u.setPraiseNum(num2);

                    u.saveLocal();
                    u.save(getBaseActivity());
                    break;
                case R.id.vItem2:
                case R.id.rlItem2:
                    gotoDetail(u.getUuid());
                    break;
                // Flips the bookmark between 0 and 1 and saves it only to local storage.
                case R.id.rlItem1:
                    ImageView ivMark = (ImageView) v.findViewById(R.id.vItem1);
                    if (u.getMark() == 0) {
                        ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
                        u.setMark(1);
                        Frame.getInstance().toastPrompt("已收藏");
                    } else {
                        ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
                        u.setMark(0);
                        Frame.getInstance().toastPrompt("取消收藏");
                    }

                    u.saveLocal();

                    break;
            }
        }
    }

    /**
     * Passes only the record's uuid to the detail screen and opens it for a result, so the list
     * reloads when it returns.
     */
    public void gotoDetail(String uuid) {
        BaseFragment detail = new MessageDetail();
        Bundle b = new Bundle();
        b.putString(MessageDetail.EXTRA_GARVIRO, uuid);
        detail.setRequestData(b);
        addFragmentForResult(detail, RC_GO_TO_DETAIL);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Reloads whatever the result code is, so any change saved in local storage appears in the
        // list.
        if (requestCode == RC_GO_TO_DETAIL) {
            refresh();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Clears the menu before inflating, so entries are not added twice.
        menu.clear();
        getBaseActivity().getMenuInflater().inflate(R.menu.my, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }


        return super.onOptionsItemSelected(item);
    }
}
