/*
 * Shows the records returned by GarviroData.getMarkData in a pull-to-refresh list, with a
 * DiyBanner ad added beside it. Each row shows a record's date, message and counts. Tapping a row
 * area toggles mark or praise on the record and writes it back with saveLocal, or opens
 * MessageDetail for a result, after which the list is reloaded from local storage. A pull waits a
 * fixed delay and then starts downLoadGarviro, which fetches records newer than the last stored
 * download time through Bmob, saves each one locally and reloads the list.
 */
package garviro.somfy.com.xunburden;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import garviro.somfy.com.xunburden.data.GarviroData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;
import garviro.somfy.com.xunburden.message.MessageDetail;
import garviro.somfy.com.xunburden.pull.ActionBarPullToRefresh;
import garviro.somfy.com.xunburden.pull.Constants;
import garviro.somfy.com.xunburden.pull.PullToRefreshLayout;
import garviro.somfy.com.xunburden.pull.listeners.OnRefreshListener;

/**
 * 我的  我的列表
 */
public class MarkList extends BaseFragment implements View.OnClickListener, OnRefreshListener {


    @Override
    protected int getRootLayoutId() {
        return R.layout.garviro_me;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // Clearing first leaves only the items from R.menu.my.
        inflater.inflate(R.menu.my, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private ListView mListView;
    /**
     * Created by the first refresh and reused afterwards; later refreshes only hand it a new list.
     */
    private GarviroAdapter mAdapter;
    private BannerView mBanner;
    /**
     * Kept as a field so onPostExecute can end the pull indicator.
     */
    private PullToRefreshLayout mPullToRefreshLayout;

    @Override
    protected void initUI() {
        initTitle();
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Any child of the layout can start a pull, and each pull calls onRefreshStarted on this
        // fragment.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);
        mListView = (ListView) findViewById(R.id.lv);
        // The list is filled from local storage at once; no network query runs until the user
        // pulls.
        refresh();
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.AdLayout);
        // The banner is built with the SIZE_MATCH_SCREENx32 size and added into AdLayout from
        // code.
        DiyBanner banner = new DiyBanner(getBaseActivity(), DiyAdSize.SIZE_MATCH_SCREENx32);
        adLayout.addView(banner);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu reuses R.menu.my, the same resource as the options menu.
        menu.clear();
        getBaseActivity().getMenuInflater().inflate(R.menu.my, menu);
    }

    /**
     * Reloads the marked records from local storage and shows either tvNone or the list, never
     * both. The first call creates the adapter; later calls give it the new list and notify it, so
     * the ListView keeps the same adapter.
     */
    private void refresh() {
        ArrayList<GarviroData> datas = GarviroData.getMarkData();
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

    @Override
    public void onClick(View v) {

    }

    /**
     * Request code for the detail screen opened by gotoDetail, matched again in onFragmentResult.
     */
    public static final int RC_GO_TO_DETAIL = 1101;

    /**
     * 去详情
     */
    public void gotoDetail(String uuid) {
        MessageDetail d = new MessageDetail();
        Bundle b = new Bundle();
        // The detail screen receives the uuid under EXTRA_GARVIRO.
        b.putString(MessageDetail.EXTRA_GARVIRO, uuid);
        d.setRequestData(b);
        // Opened for a result so that onFragmentResult can reload the list when the detail screen
        // returns.
        addFragmentForResult(d, RC_GO_TO_DETAIL);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_GO_TO_DETAIL:
                // Reloads whatever the resultCode is, so a mark changed on the detail screen shows
                // once it returns.
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Binds GarviroData rows and handles their mark, comment and praise clicks. Each clickable
     * view carries its row's item as a tag, so one onClick can find the record for any row.
     */
    public class GarviroAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<GarviroData> mDatas;

        public GarviroAdapter(Context ctx, ArrayList<GarviroData> datas) {
            this.mContext = ctx;
            this.mInflater = LayoutInflater.from(ctx);
            mDatas = datas;
        }

        /**
         * Only replaces the list reference; the caller must then call notifyDataSetChanged, as
         * refresh does.
         */
        public void setData(ArrayList<GarviroData> data) {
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
            // Ids are positions, so an item's id changes when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; fillItem resets every text, icon, tag and listener, so no value
            // from a row's previous item remains.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_garviro, null);
            }
            GarviroData item = (GarviroData) getItem(position);
            fillItem(item, convertView);
            return convertView;
        }

        /**
         * 事件绑定
         *
         * @param item
         * @param convertView
         */
        private void fillItem(GarviroData item, View convertView) {
            if (item != null) {
                TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                // getDate holds seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic, e.g. 90 becomes 90000.
                String strDate = Helper.formatter2.format(new Date(item.getDate() * 1000L));
                tvDate.setText(strDate);
                TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
                tvMessage.setText(item.getMessage());
                ImageView ivMark = (ImageView) convertView.findViewById(R.id.vItem1);
                // A value of 1 selects the pressed icon; any other value selects the plain one.
                // The same rule applies to praise below.
                if (item.getMark() == 1) {
                    ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
                } else {
                    ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
                }
                ImageView ivPraise = (ImageView) convertView.findViewById(R.id.iv3);
                if (item.getPraise() == 1) {
                    ivPraise.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                } else {
                    ivPraise.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                }
                TextView tvComment = (TextView) convertView.findViewById(R.id.vItem2);
                // Concatenating with an empty string turns the count into text for setText.
                tvComment.setText("" + item.getCommentNum());
                TextView tvPraise = (TextView) convertView.findViewById(R.id.vItem3);
                tvPraise.setText("" + item.getPraiseNum());

                tvComment.setTag(item);
                tvComment.setOnClickListener(this);
                tvPraise.setTag(item);
                tvPraise.setOnClickListener(this);
                tvMessage.setTag(item);
                // A new listener is built on each bind and reads the tag set just above, so it
                // opens the item now shown in the row.
                tvMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final GarviroData u = (GarviroData) v.getTag();
                        if (u != null) {
                            gotoDetail(u.getUuid());
                        }
                    }
                });
                // The three row areas share the adapter's onClick and are told apart by view id.
                View v = convertView.findViewById(R.id.rlItem3);
                v.setTag(item);
                v.setOnClickListener(this);

                v = convertView.findViewById(R.id.rlItem2);
                v.setTag(item);
                v.setOnClickListener(this);

                v = convertView.findViewById(R.id.rlItem1);
                v.setTag(item);
                v.setOnClickListener(this);

            }
        }

        /**
         * Views without a tag are ignored. rlItem1 toggles the mark, rlItem2 and vItem2 open the
         * detail, and rlItem3 and vItem3 toggle praise.
         */
        @Override
        public void onClick(View v) {
            final GarviroData u = (GarviroData) v.getTag();
            if (u == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.rlItem1: {
                    // The icon is looked up inside the clicked rlItem1, so only that row's icon
                    // changes.
                    ImageView ivMark = (ImageView) v.findViewById(R.id.vItem1);
                    if (u.getMark() == 0) {
                        ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
                        Frame.getInstance().toastPrompt("已收藏");
                        u.setMark(1);
                    } else {
                        ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
                        Frame.getInstance().toastPrompt("取消收藏");
                        u.setMark(0);
                    }
                    // In this branch the toggled mark is saved only through saveLocal.
                    u.saveLocal();
                }
                break;
                case R.id.vItem2:
                case R.id.rlItem2:
                    gotoDetail(u.getUuid());
                    break;
                case R.id.rlItem3: {
                    TextView tv = (TextView) v.findViewById(R.id.vItem3);
                    ImageView iv = (ImageView) v.findViewById(R.id.iv3);
                    // Example: praiseNum 5 with praise 0 becomes praise 1 and count 6; a second
                    // click gives 0 and 5. The new count goes to both the view and the record
                    // before saveLocal.
                    long num = u.getPraiseNum();
                    if (u.getPraise() == 0) {
                        u.setPraise(1);
                        num += 1;
                        Frame.getInstance().toastPrompt("已赞");
                        iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                    } else {
                        u.setPraise(0);
                        num -= 1;
                        Frame.getInstance().toastPrompt("取消赞");
                        iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                    }
                    tv.setText("" + num);
                    u.setPraiseNum(num);
                    u.saveLocal();
                }
                break;
                // vItem3 has its own listener, so clicks on it land here, not in rlItem3. This
                // branch also calls save(...) but shows no toast; the icon beside it is swapped too.
                case R.id.vItem3: {
                    TextView tv = (TextView) v;
                    // v is vItem3 itself, so the icon is found through its parent view.
                    ImageView iv = (ImageView) ((View) v.getParent()).findViewById(R.id.iv3);
                    long num = u.getPraiseNum();
                    if (u.getPraise() == 0) {
                        u.setPraise(1);
                        num += 1;
                        iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                    } else {
                        u.setPraise(0);
                        num -= 1;
                        iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                    }
                    tv.setText("" + num);
                    u.setPraiseNum(num);
                    u.saveLocal();
                    // saveLocal runs before save, so the local copy is written first.
                    u.save(getBaseActivity());
                }
                break;
                default:
                    break;
            }

        }
    }

    public void initTitle() {
    }

    public String getCenterTitle() {
        return "我的列表";
    }

    /**
     * Runs the sleep and the download start off the UI thread, then ends the pull indicator in
     * onPostExecute. downLoadGarviro only starts a thread and returns, so the indicator stops
     * after SIMULATED_REFRESH_LENGTH, not when the download finishes.
     */
    @Override
    public void onRefreshStarted(View view) {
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
                super.onPostExecute(result);
                mPullToRefreshLayout.setRefreshComplete();
            }
        }.execute();
    }

    /**
     * Fetches every GarviroData whose mDate is greater than the stored KEY_DOWN_LOAD value, saves
     * each one locally, then reloads the list from local storage. On a first run the stored value
     * defaults to 0, so every record with mDate above 0 is fetched.
     */
    public void downLoadGarviro() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BmobQuery<GarviroData> query = new BmobQuery<GarviroData>();
                query.addWhereGreaterThan("mDate", (long) UserProfile.get(UserProfile.KEY_DOWN_LOAD, 0));
                // A limit of 1000000 lets one query return the whole range.
                query.setLimit(1000000);
                query.findObjects(getActivity(), new FindListener<GarviroData>() {
                    @Override
                    public void onSuccess(List<GarviroData> garviroDatas) {
                        // The time is stored in seconds, e.g. 123456 ms becomes 123, and it is
                        // updated on every success, even when nothing new arrived.
                        UserProfile.put(UserProfile.KEY_DOWN_LOAD, (System.currentTimeMillis() / 1000));
                        if (garviroDatas != null && garviroDatas.size() > 0) {
                            for (GarviroData u : garviroDatas) {
                                u.saveLocal();
                            }
                            // The list is reloaded only when at least one record came back.
                            refresh();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // An error leaves KEY_DOWN_LOAD unchanged, so the next pull asks for the
                        // same range again.
                        Frame.getInstance().toastPrompt("下载失败：" + msg);
                    }
                });
            }
        }).start();
    }
}
