/*
 * Lists locally stored drafts in a pull-to-refresh ListView with a banner ad, and lets the user
 * toggle praise and mark flags per row or open a row in UseDraftFragment. refresh reloads all
 * drafts from DraftData.getTotalData and switches between the empty text and the list. It runs at
 * startup, after downloaded records are saved, and when the detail fragment returns. A pull waits
 * a fixed delay, then starts a Bmob query for drafts newer than the last download time kept in
 * UserProfile, saves them locally and refreshes. Row toggles change the DraftData in place and
 * persist it with saveLocal.
 */
package garviro.somfy.com.xunburden;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import net.youmi.android.diy.banner.DiyAdSize;
import net.youmi.android.diy.banner.DiyBanner;

import garviro.somfy.com.xunburden.data.DraftData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;
import garviro.somfy.com.xunburden.pull.ActionBarPullToRefresh;
import garviro.somfy.com.xunburden.pull.Constants;
import garviro.somfy.com.xunburden.pull.PullToRefreshLayout;
import garviro.somfy.com.xunburden.pull.listeners.OnRefreshListener;

public class DraftFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    /**
     * Request code that ties gotoDetail's result back to onFragmentResult.
     */
    public static final int RC_GO_TO_DETAIL = 1101;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    private GarviroAdapter mAdapter;
    private BannerView mBanner;

    @Override
    protected int getRootLayoutId() {
        return R.layout.garviro_me;
    }

    @Override
    protected void initUI() {
        initTitle();
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Every child of the layout can start a pull, and the fragment itself receives
        // onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        mListView = (ListView) findViewById(R.id.lv);
        refresh();

        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.AdLayout);
        // The banner is built in code with a screen-wide size and added to the AdLayout container.
        DiyBanner banner = new DiyBanner(getBaseActivity(), DiyAdSize.SIZE_MATCH_SCREENx32);
        adLayout.addView(banner);
    }

    private void refresh() {
        ArrayList<DraftData> datas = DraftData.getTotalData();
        // Visibility is decided from the freshly loaded list: null or empty shows tvNone and hides
        // the list.
        if (datas == null || datas.size() == 0) {
            findViewById(R.id.tvNone).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvNone).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // The adapter is created only once; later calls hand the existing adapter the new list and
        // notify it, so the ListView keeps the same adapter instance.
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
        return "草稿箱";
    }

    public void initTitle() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefreshStarted(View view) {
        // downLoadGarviro starts its own thread and returns immediately. So the spinner stops
        // after the 3 s sleep, not when the download finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(Constants.SIMULATED_REFRESH_LENGTH);
                    downLoadGarviro();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, which is where the refresh indicator is
                // reset.
                super.onPostExecute(result);

                // Notify PullToRefreshLayout that the refresh has finished
                mPullToRefreshLayout.setRefreshComplete();
            }
        }.execute();
    }

    public void downLoadGarviro() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BmobQuery<DraftData> query = new BmobQuery<>();
                // Only records whose mDate is above the stored last-download time in seconds are
                // fetched; with the default 0, every record with a positive date qualifies on the
                // first run.
                query.addWhereGreaterThan("mDate", (long) UserProfile.get(UserProfile.KEY_DOWN_LOAD, 0));
                query.setLimit(1000000);
                query.findObjects(getActivity(), new FindListener<DraftData>() {
                    @Override
                    public void onSuccess(List<DraftData> draftDatas) {
                        // The marker moves to the current time before the results are processed,
                        // so the next pull asks only for newer records, even when this result is
                        // empty.
                        UserProfile.put(UserProfile.KEY_DOWN_LOAD, System.currentTimeMillis() / 1000);
                        if (draftDatas != null && draftDatas.size() > 0) {
                            for (final DraftData u : draftDatas) {
                                u.saveLocal();
                            }
                            // The list is redrawn only when at least one record was stored.
                            refresh();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Frame.getInstance().toastPrompt("下载失败：" + msg);
                    }
                });
            }
        }).start();
    }


    /**
     * Binds DraftData rows into list_item_garviro views. Click handling reads the row's item back
     * from each view's tag, not from a position.
     */
    public class GarviroAdapter extends BaseAdapter implements View.OnClickListener {
        private ArrayList<DraftData> mDatas;
        private Context mContext;
        private LayoutInflater mInflater;

        public GarviroAdapter(Context ctx, ArrayList<DraftData> datas) {
            mContext = ctx;
            mInflater = LayoutInflater.from(ctx);
            mDatas = datas;
        }

        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged, as refresh
         * does.
         */
        public void setData(ArrayList<DraftData> data) {
            mDatas = data;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_garviro, null);

            }
            // The shared row layout's bottom bar is always hidden for drafts, including on
            // recycled views.
            convertView.findViewById(R.id.llBottom).setVisibility(View.GONE);

            DraftData item = (DraftData) getItem(position);
            fillItem(item, convertView);

            return convertView;
        }

        private void fillItem(DraftData item, View convertView) {
            if (item != null) {

                TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                // The stored date is in seconds, and multiplying by the long 1000L gives
                // milliseconds for Date, e.g. 1,700,000,000 becomes 1,700,000,000,000.
                String strDate = Helper.formatter2.format(new Date(item.getDate() * 1000L));
                tvDate.setText(strDate);

                TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
                tvMessage.setText(item.getMessage());

                ImageView ivMark = (ImageView) convertView.findViewById(R.id.vItem1);
                // A mark of exactly 1 shows the pressed icon; any other value shows the plain one.
                if (item.getMark() == 1) {
                    ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
                } else {
                    ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
                }

                ImageView ivPraise = (ImageView) convertView.findViewById(R.id.iv3);
                if (item.getPraise() == 1L) {
                    ivPraise.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                } else {
                    ivPraise.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                }

                TextView tvComment = (TextView) convertView.findViewById(R.id.vItem2);
                tvComment.setText(item.getCommentNum() + "");

                TextView tvPraise = (TextView) convertView.findViewById(R.id.vItem3);
                tvPraise.setText(item.getPraiseNum() + "");

                // Tags are reset on every bind because views are recycled; a stale tag would make
                // a tap act on another row's draft.
                tvComment.setTag(item);
                tvComment.setOnClickListener(GarviroAdapter.this);
                tvPraise.setTag(item);
                tvPraise.setOnClickListener(GarviroAdapter.this);

                tvMessage.setTag(item);
                tvMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DraftData u = (DraftData) v.getTag();
                        if (u != null) {
                            gotoDetail(u.getUuid());
                        }
                    }
                });

                // The three containers are tagged and routed to the adapter's onClick, so a tap
                // anywhere in one acts like its inner control.
                convertView.findViewById(R.id.rlItem3).setTag(item);
                convertView.findViewById(R.id.rlItem3).setOnClickListener(this);
                convertView.findViewById(R.id.rlItem2).setTag(item);
                convertView.findViewById(R.id.rlItem2).setOnClickListener(this);
                convertView.findViewById(R.id.rlItem1).setTag(item);
                convertView.findViewById(R.id.rlItem1).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            final DraftData u = (DraftData) v.getTag();
            // Views without a tag are ignored.
            if (u != null) {
                switch (v.getId()) {
                    // Praise flips between 0 and 1 while the count moves in step, e.g. praise 0
                    // with count 4 becomes praise 1 with count 5; the icon and text are found
                    // inside the tapped container.
                    case R.id.rlItem3:
                        TextView tv = (TextView) v.findViewById(R.id.vItem3);
                        ImageView iv = (ImageView) v.findViewById(R.id.iv3);

                        long num = u.getPraiseNum();

                        if (u.getPraise() == 0L) {
                            u.setPraise(1L);
                            num++;
                            iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                        } else {
                            u.setPraise(0L);
                            num--;
                            iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                        }

                        tv.setText(num + "");
                        u.setPraiseNum(num);
                        u.saveLocal();
                        break;
                    // Tapping the count text toggles praise and the icon beside it the same way.
                    case R.id.vItem3:
                        TextView tv1 = (TextView) v;
                        // The icon is a sibling of the tapped count text, so it is looked up
                        // through the parent.
                        ImageView iv1 = (ImageView) ((View) v.getParent()).findViewById(R.id.iv3);

                        long num1 = u.getPraiseNum();

                        if (u.getPraise() == 0L) {
                            u.setPraise(1L);
                            num1++;
                            iv1.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                        } else {
                            u.setPraise(0L);
                            num1--;
                            iv1.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                        }

                        tv1.setText(num1 + "");
                        u.setPraiseNum(num1);
                        u.saveLocal();
                        break;
                    case R.id.vItem2:
                    // The comment count and its container both open the detail screen.
                    case R.id.rlItem2:
                        gotoDetail(u.getUuid());
                        break;
                    case R.id.rlItem1:
                        ImageView ivMark = (ImageView) v.findViewById(R.id.vItem1);

                        // Only 0 counts as unmarked; any other value is reset to 0.
                        if (u.getMark() == 0) {
                            ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
                            u.setMark(1);
                        } else {
                            ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
                            u.setMark(0);
                        }

                        u.saveLocal();
                        break;

                    default:
                        break;
                }
            }
        }
    }


    /**
     * Opens UseDraftFragment with the draft's uuid under EXTRA_GARVIRO and waits for its result
     * under RC_GO_TO_DETAIL.
     */
    public void gotoDetail(String uuid) {
        UseDraftFragment detail = new UseDraftFragment();
        Bundle b = new Bundle();
        b.putString(UseDraftFragment.EXTRA_GARVIRO, uuid);
        detail.setRequestData(b);
        addFragmentForResult(detail, RC_GO_TO_DETAIL);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Every result code from the detail screen reloads the list, not just success.
        if (requestCode == RC_GO_TO_DETAIL) {
            refresh();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.global, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has only a default branch, so each item goes to the superclass.
        switch (item.getItemId()) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
