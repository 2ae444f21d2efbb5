/*
 * Shows the user's own entries, read from local storage by GarviroData.getMyList, in a
 * pull-to-refresh list with a banner ad below it. A pull starts an AsyncTask that waits and then
 * calls downLoadGarviro. That method queries Bmob on a new thread for entries newer than the
 * stored download time, saves each result with saveLocal and calls refresh, which reloads the list
 * from storage. GarviroAdapter draws each row and handles taps on its mark, comment and praise
 * areas, writing changed flags and counts back to the entry. Opening a message goes through
 * gotoDetail, and returning from that detail screen triggers another refresh.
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

public class MyList extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    /**
     * Request code that gotoDetail passes to addFragmentForResult; onFragmentResult refreshes only
     * when this code comes back, whatever the result code is.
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
        // The pull layout must be found before ActionBarPullToRefresh wires it;
        // allChildrenArePullable lets a pull start from any child, and this fragment receives
        // onRefreshStarted.
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        mListView = (ListView) findViewById(R.id.lv);

        // refresh needs mListView, so it runs only after the list is found; it fills the list from
        // local data without waiting for any download.
        refresh();
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.AdLayout);
        // A new banner is created with the host activity and added to the AdLayout container each
        // time initUI runs.
        DiyBanner banner = new DiyBanner(getBaseActivity(), DiyAdSize.SIZE_MATCH_SCREENx32); // 创建Banner广告组件
        adLayout.addView(banner);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Clearing first leaves only the items from R.menu.my in the context menu, instead of
        // appending them to whatever the menu already held.
        menu.clear();
        getBaseActivity().getMenuInflater().inflate(R.menu.my, menu);
    }


    private void refresh(){
        // Local storage is the only source here; downloaded entries reach the list only after
        // saveLocal has stored them.
        ArrayList<GarviroData> datas = GarviroData.getMyList();
        // A null list and an empty list both show the tvNone view and hide the list, so the
        // adapter may hold null, and its getCount then reports 0.
        if (datas == null || datas.size() == 0){
            findViewById(R.id.tvNone).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else{
            findViewById(R.id.tvNone).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // The adapter is created once and set on the list; later calls only swap its data and
        // notify, so the list keeps the same adapter.
        if (mAdapter == null){
            mAdapter = new GarviroAdapter(getActivity(), datas);
            mListView.setAdapter(mAdapter);
        }else{
            mAdapter.setData(datas);
            mAdapter.notifyDataSetChanged();
            mListView.invalidate();
        }
    }

    public String getCenterTitle(){
        // The same string that MyActivity sets as the title for drawer item 6.
        return "我的列表";
    }


    public void initTitle(){

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefreshStarted(View view) {
        // The spinner stops about 3 s after the pull regardless of the download. downLoadGarviro
        // only starts another thread and returns at once.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // doInBackground runs off the main thread, so the sleep does not block the UI;
                    // if the sleep is interrupted, downLoadGarviro is skipped, but onPostExecute
                    // still stops the spinner.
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

                // onPostExecute runs on the main thread, where the pull layout may be updated.
                mPullToRefreshLayout.setRefreshComplete();
            }
        }.execute();
    }

    public void downLoadGarviro(){
        // The query is started from a new thread, and its results arrive through the FindListener
        // callbacks below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BmobQuery<GarviroData> query = new BmobQuery<GarviroData>();
                // Only fetch entries newer than the last successful download time
                query.addWhereGreaterThan("mDate", (long) UserProfile.get(UserProfile.KEY_DOWN_LOAD, 0));
                query.setLimit(1000000);
                query.findObjects(getActivity(), new FindListener<GarviroData>() {
                    @Override
                    public void onSuccess(List<GarviroData> garviroDatas) {
                        // The download time is stored in seconds, so 1,500,000 ms is stored as
                        // 1500; it is updated even when no entries come back, so the next query
                        // starts from this moment.
                        UserProfile.put(UserProfile.KEY_DOWN_LOAD, System.currentTimeMillis()/1000);
                        // refresh runs only when at least one entry arrived; an empty result
                        // leaves the list as it was.
                        if ( garviroDatas!=null && garviroDatas.size()>0 ){
                            for (GarviroData item : garviroDatas){
                                item.saveLocal();
                            }
                            refresh();
                        }
                    }
                    @Override
                    public void onError(int code, String msg) {
                        // A failed query only shows a toast with the backend message, and the
                        // stored download time is left unchanged, so the next pull asks again from
                        // the same point.
                        Frame.getInstance().toastPrompt("下载失败："+msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Passes the uuid under EXTRA_GARVIRO. The detail is opened for a result so the list
     * reloads on return.
     */
    public void gotoDetail(String uuid){
        MessageDetail fragment = new MessageDetail();
        Bundle bundle = new Bundle();
        bundle.putString(MessageDetail.EXTRA_GARVIRO, uuid);
        // The bundle carrying the uuid is handed over through setRequestData before the fragment
        // is added.
        fragment.setRequestData(bundle);
        addFragmentForResult(fragment, RC_GO_TO_DETAIL);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // super runs first so the base fragment's handling is kept; any other request code is
        // ignored here.
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == RC_GO_TO_DETAIL){
            refresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared and refilled from R.menu.my each time, so items from an earlier
        // screen do not remain alongside this one's.
        menu.clear();
        inflater.inflate(R.menu.my, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every clickable view in a row carries its GarviroData entry as its view tag, which is how
     * both click handlers find the entry without using the row position.
     */
    public class GarviroAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<GarviroData> mDatas;

        public GarviroAdapter(Context ctx, ArrayList<GarviroData> datas) {
            mContext = ctx;
            mInflater = LayoutInflater.from(ctx);
            mDatas = datas;
        }

        public void setData(ArrayList<GarviroData> data){
            mDatas = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which is the state that refresh can pass in when
            // nothing is stored.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids follow positions, not entries, so after setData the same id can belong to a
            // different entry.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a missing view is inflated; a recycled view is reused, and fillItem overwrites
            // its text, icons, tags and listeners.
            if (convertView == null){
                convertView = mInflater.inflate(R.layout.list_item_garviro, null);
            }
            GarviroData item = (GarviroData) getItem(position);
            fillItem(item, convertView);
            return convertView;
        }

        private void fillItem(GarviroData item, View convertView){
            // A null entry leaves the row untouched.
            if (item != null){
                TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                // getDate is in seconds and is scaled to milliseconds for Date; for example, 1500
                // becomes 1,500,000 ms.
                String strDate = Helper.formatter2.format(new Date(item.getDate()*1000L));
                tvDate.setText(strDate);
                TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
                tvMessage.setText(item.getMessage());
                ImageView ivMark = (ImageView) convertView.findViewById(R.id.vItem1);
                // A flag of 1 selects the pressed icon and any other value shows the plain one;
                // the praise icon below follows the same rule.
                if (item.getMark() == 1){
                    ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
                }else{
                    ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
                }
                ImageView ivPraise = (ImageView) convertView.findViewById(R.id.iv3);
                if (item.getPraise() == 1){
                    ivPraise.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                }else{
                    ivPraise.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                }
                TextView tvComment = (TextView) convertView.findViewById(R.id.vItem2);
                tvComment.setText("" + item.getCommentNum());
                TextView tvPraise = (TextView) convertView.findViewById(R.id.vItem3);
                tvPraise.setText(""+item.getPraiseNum());
                // Tags are set on every bind, so a recycled row acts on the entry it now shows.
                tvComment.setTag(item);
                tvComment.setOnClickListener(this);
                tvPraise.setTag(item);
                tvPraise.setOnClickListener(this);
                tvMessage.setTag(item);
                // Tapping the message text opens the detail through its own listener, not through
                // the adapter's onClick.
                tvMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GarviroData item = (GarviroData) v.getTag();
                        if (item != null){
                            gotoDetail(item.getUuid());
                        }
                    }
                });

                // The three row areas share the adapter's onClick, which tells them apart by view
                // id.
                convertView.findViewById(R.id.rlItem3).setTag(item);
                convertView.findViewById(R.id.rlItem3).setOnClickListener(this);
                convertView.findViewById(R.id.rlItem2).setTag(item);
                convertView.findViewById(R.id.rlItem2).setOnClickListener(this);
                convertView.findViewById(R.id.rlItem1).setTag(item);
                convertView.findViewById(R.id.rlItem1).setOnClickListener(this);
            }
        }

        /**
         * The icon and count views are looked up inside the clicked row area, or beside the tapped
         * count, so each case depends on them sharing that area.
         */
        @Override
        public void onClick(View v) {
            // Views without an entry tag are ignored.
            GarviroData item = (GarviroData) v.getTag();
            if (item != null){
                switch (v.getId()){
                    case R.id.rlItem1: {
                        ImageView ivMark = (ImageView) v.findViewById(R.id.vItem1);
                        if (item.getMark() == 0){
                            ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
                            Frame.getInstance().toastPrompt("已收藏");
                            // The mark flag flips between 0 and 1, and the icon and toast change
                            // with it.
                            item.setMark(1);
                        }else{
                            ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
                            Frame.getInstance().toastPrompt("取消收藏");
                            item.setMark(0);
                        }
                        // Only saveLocal is called here; the vItem3 case below also calls save.
                        item.saveLocal();
                        break;
                    }
                    // Tapping the comment count or its row area opens the detail for this entry.
                    case R.id.vItem2:
                    case R.id.rlItem2:
                        gotoDetail(item.getUuid());
                        break;
                    case R.id.rlItem3: {
                        TextView tv2 = (TextView) v.findViewById(R.id.vItem3);
                        ImageView iv2 = (ImageView) v.findViewById(R.id.iv3);
                        long num2 = item.getPraiseNum();
                        // Praise toggles together with the count: a count of 5 with praise 0
                        // becomes 6 with praise 1, and a second tap returns it to 5 with praise 0.
                        if (item.getPraise() == 0){
                            item.setPraise(1);
                            num2 +=1;
                            Frame.getInstance().toastPrompt("已赞");
                            iv2.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));

                        }else{
                            item.setPraise(0);
                            num2 -=1;
                            Frame.getInstance().toastPrompt("取消赞");
                            iv2.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                        }
                        tv2.setText(""+num2);
                        // The new count is written to the entry and saved locally, so a later
                        // refresh or rebind shows it.
                        item.setPraiseNum(num2);
                        item.saveLocal();
                        break;
                    }
                    case R.id.vItem3: {
                        // Here the tapped view is the count itself, so the icon is found through
                        // its parent; this case shows no toast.
                        TextView tv = (TextView) v;
                        ImageView iv = (ImageView) ((View) v.getParent()).findViewById(R.id.iv3);
                        long num = item.getPraiseNum();
                        if (item.getPraise() == 0){
                            item.setPraise(1);
                            num +=1;
                            iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                        }else{
                            item.setPraise(0);
                            num -=1;
                            iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                        }
                        tv.setText(""+num);
                        item.setPraiseNum(num);
                        item.saveLocal();
                        // After the local save, the entry is also passed to save with the
                        // activity, which the row-area case above does not do.
                        item.save(getBaseActivity());
                        break;
                    }
                }
            }
        }
    }
}
