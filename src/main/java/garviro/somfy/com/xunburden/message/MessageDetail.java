/*
 * Shows one GarviroData record at the top of a list followed by its comments. From there the user
 * can post a comment, praise or mark the record, and open a share chooser. initUI loads the record
 * by the id in the request data, then refresh queries Bmob for comments with that message id and
 * fills MessageDetailAdapter on the UI thread. Posting saves a Comments object, raises the
 * record's comment count, saves the record remotely and locally, and refreshes again. Praise and
 * mark taps in the list change the record and save it locally only.
 */
package garviro.somfy.com.xunburden.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.quavovia.Frame;
import com.quavovia.GlobalInfo;
import com.quavovia.util.Helper;
import com.soltabex.share.data.ShareData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.data.Comments;
import garviro.somfy.com.xunburden.data.NickName;
import garviro.somfy.com.xunburden.data.GarviroData;
import garviro.somfy.com.xunburden.iframe.BaseFragment;
import garviro.somfy.com.xunburden.share.ChooserShare;
import garviro.somfy.com.xunburden.share.WeiboShareDetail;

/**
 * Shows one GarviroData with its comments. The caller passes the id in the request data under
 * EXTRA_GARVIRO.
 */
public class MessageDetail extends BaseFragment implements View.OnClickListener {

    /**
     * Loaded from the id in initData; null when no record has that id, in which case the fragment
     * closes itself.
     */
    private GarviroData mGarviro;
    private String mGarviroId;
    /**
     * Starts empty so the adapter has a list before the first query returns; refresh replaces it
     * with each non-null result.
     */
    private List<Comments> mComments = new ArrayList<Comments>();

    private ListView mListView;
    private MessageDetailAdapter mAdapter;

    public static final String EXTRA_GARVIRO = "extra.garviro";

    @Override
    protected int getRootLayoutId() {
        return R.layout.message_detail;
    }

    @Override
    protected void initUI() {
        // initData must run before the null check because it is what loads mGarviro. It needs
        // setRequestData called with EXTRA_GARVIRO before the view is created.
        initData();
        mListView = (ListView) findViewById(R.id.list);
        if (mGarviro == null) {
            Frame.getInstance().toastPrompt("数据错误");
            // Pops this fragment off the activity's stack.
            remove();
        } else {
            findViewById(R.id.vPost).setOnClickListener(this);
            refresh();
        }
    }

    private void downLoadComments() {

    }

    private void refresh() {
        BmobQuery<Comments> query = new BmobQuery<>();
        // Matches comments whose mMessageId field equals this record's id, the same value post
        // stores through setMessageId.
        query.addWhereEqualTo("mMessageId", mGarviroId);
        query.findObjects(getBaseActivity(), new FindListener<Comments>() {
            @Override
            public void onSuccess(List<Comments> comments) {
                if (comments != null) {
                    // A null list, as passed from onError, keeps the previous comments.
                    mComments = comments;
                }

                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built on the first result. Later results swap its list
                        // and notify, so the ListView rebuilds its rows.
                        if (mAdapter == null) {
                            mAdapter = new MessageDetailAdapter(getBaseActivity(), mComments, mGarviro);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setComments(mComments);
                            mAdapter.notifyDataSetChanged();
                            mListView.invalidate();
                        }
                    }
                });

            }

            // An error is shown, and the list is shown as it was, with at least the message row.
            @Override
            public void onError(int code, String msg) {
                Frame.getInstance().toastPrompt("下载失败：" + msg);
                onSuccess(null);
            }
        });
    }

    private void initData() {

        Bundle requestData = getRequestData();
        mGarviroId = requestData.getString(EXTRA_GARVIRO);
        mGarviro = GarviroData.getGarviroDataById(mGarviroId);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vPost:
                post();
                break;
        }
    }

    private void post() {
        // The text is sent as it is, including an empty string.
        final EditText et = (EditText) findViewById(R.id.edit);
        final String content = et.getText().toString();
        // Seconds since the epoch, the unit fillMainItem multiplies back by 1000.
        long date = System.currentTimeMillis() / 1000;
        String uuid = GlobalInfo.generateUUID();
        String userUuid = GlobalInfo.getInstance().getUid();
        final Comments comments = new Comments();
        comments.setContent(content);
        comments.setDate(date);
        comments.setUUID(uuid);
        comments.setMessageId(mGarviroId);
        comments.setUserId(userUuid);
        comments.save(getBaseActivity(), new SaveListener() {
            @Override
            public void onSuccess() {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        et.setText("");
                        Helper.hideSoftInput(getBaseActivity());
                        // Counts the new comment on the record and saves the record to the server
                        // and to local storage before reloading the comments.
                        mGarviro.setCommentNum(mGarviro.getCommentNum() + 1);
                        mGarviro.save(getBaseActivity());
                        mGarviro.saveLocal();

                        refresh();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure nothing in the list changes, and the typed text stays in the field.
                Frame.getInstance().toastPrompt("发表失败:" + msg);
                Frame.log("comment", msg + "");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments so only the share menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_share2, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                // The share data has empty content and an empty image path. It reaches
                // ChooserShare as a serializable Bundle entry under
                // WeiboShareDetail.EXTRA_SHARE_DATA.
                ShareData shareData = new ShareData();
                shareData.setContent("");
                shareData.setUrl("http://www.baidu.com");
                shareData.setLocalImagePath("");
                ChooserShare chooserShare = new ChooserShare(getBaseActivity(), this);
                Bundle b = new Bundle();
                b.putSerializable(WeiboShareDetail.EXTRA_SHARE_DATA, shareData);
                chooserShare.setRequestData(b);
                chooserShare.show();
                break;
        }

        // Still returns the superclass result after the chooser is shown.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Row 0 is the record, row 1 is the description row and each row from 2 on is one comment, so
     * with 3 comments getCount returns 5.
     */
    private class MessageDetailAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * These values double as row positions in getItem, where rows 0 and 1 have no item.
         */
        public static final int TYPE_MESSAGE = 0;
        public static final int TYPE_DES = 1;
        public static final int TYPE_COMMENTS = 2;
        private List<Comments> mLists;
        private GarviroData mData;

        public MessageDetailAdapter(Context context, List<Comments> comments, GarviroData data) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mLists = comments;
            mData = data;
        }

        public void setComments(List<Comments> comments) {
            mLists = comments;
        }

        @Override
        public int getCount() {
            return mLists.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Comment rows are offset by two, so row 4 maps to mLists index 2.
            return position == TYPE_MESSAGE || position == TYPE_DES ? null : mLists.get(position - 2);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_MESSAGE : (position == 1 ? TYPE_DES : TYPE_COMMENTS);
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of types, so the ListView only recycles a view into a row of
            // the same type.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            // Each type inflates its own layout only when no recycled view is given.
            if (convertView == null) {
                switch (type) {
                    case TYPE_MESSAGE: {
                        convertView = mInflater.inflate(R.layout.list_item_garviro, null);
                        break;
                    }
                    case TYPE_DES: {
                        convertView = mInflater.inflate(R.layout.detail_praise_des, null);
                        break;
                    }
                    case TYPE_COMMENTS: {
                        convertView = mInflater.inflate(R.layout.list_item_comments, null);
                        break;
                    }
                }
            }

            // recycled views are bound again with the data of their new position
            if (type == TYPE_MESSAGE) {
                // Binds from the fragment's mGarviro. The description row is not rebound.
                fillMainItem(mGarviro, convertView);
            } else if (type == TYPE_COMMENTS) {
                bindCommentView(convertView, position);
            }

            return convertView;
        }

        /**
         * Fills one comment row with the content, a floor label with the author's name, the
         * author's icon and the left divider.
         */
        private void bindCommentView(View view, int position) {
            Comments item = (Comments) getItem(position);

            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvContent.setText(item.getContent());


            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            String userId = item.getUserId();
            String owner = mGarviro.getOwner();
            // NickName supplies both the shown name and the drawable id for the author.
            NickName.NickIcon nickIcon = NickName.getNickName(userId);
            String name = nickIcon.getNick();
            int icon = nickIcon.getIcon();

            // A comment by the record's owner shows a fixed owner label in place of the nickname.
            if (userId != null && userId.equals(owner)) {
                name = "楼主";
            }
            // The floor number is position - 1, so the first comment, at row 2, reads as floor 1.
            tvName.setText(("" + (position - 1) + "楼" + " . " + name));

            ImageView iv = (ImageView) view.findViewById(R.id.vLeft);
            iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(icon));

            // The last row is at mLists.size() + 1; with 3 comments, row 4 hides its divider.
            // Every other row sets it visible again, since views are recycled.
            if (position == mLists.size() + 1) {
                view.findViewById(R.id.vDividerLeft).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.vDividerLeft).setVisibility(View.VISIBLE);
            }
        }

        /**
         * A null record leaves the row as inflated or as last bound.
         */
        private void fillMainItem(GarviroData item, View convertView) {
            if (item == null) {
                return;
            }
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            // The stored date is in seconds; multiplying by 1000L gives the milliseconds Date
            // expects, in long arithmetic.
            String strDate = Helper.formatter2.format(new Date(item.getDate() * 1000L));
            tvDate.setText(strDate);

            TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
            tvMessage.setText(item.getMessage());

            ImageView ivMark = (ImageView) convertView.findViewById(R.id.vItem1);
            // A flag of 1 shows the filled icon; any other value shows the plain one.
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
            tvComment.setText("" + item.getCommentNum());

            TextView tvPraise = (TextView) convertView.findViewById(R.id.vItem3);
            tvPraise.setText("" + (item.getPraiseNum()));

            // Each clickable view carries the record as its tag, so the adapter's onClick can find
            // the record it belongs to.
            tvComment.setTag(item);
            tvComment.setOnClickListener(this);
            tvPraise.setTag(item);
            tvPraise.setOnClickListener(this);
            convertView.findViewById(R.id.rlItem3).setTag(item);
            convertView.findViewById(R.id.rlItem3).setOnClickListener(this);
            convertView.findViewById(R.id.rlItem1).setTag(item);
            convertView.findViewById(R.id.rlItem1).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            GarviroData item = (GarviroData) view.getTag();
            // Views without a record tag are ignored.
            if (item == null) return;
            switch (view.getId()) {
                // Falls through on purpose. The container looks up its text and icon children,
                // while a direct tap on the text looks up the icon beside it.
                case R.id.rlItem3:

                case R.id.vItem3: {
                    TextView tv = null;
                    ImageView iv = null;
                    if (view.getId() == R.id.rlItem3) {
                        tv = (TextView) view.findViewById(R.id.vItem3);
                        iv = (ImageView) view.findViewById(R.id.iv3);
                    } else {
                        tv = (TextView) view;
                        iv = (ImageView) ((View) view.getParent()).findViewById(R.id.iv3);
                    }
                    // Toggles praise: with praise 0 and a count of 5, praise becomes 1 and the
                    // count 6; tapping again returns them to 0 and 5.
                    long num = item.getPraiseNum();
                    if (item.getPraise() == 0) {
                        item.setPraise(1);
                        num += 1;
                        // The icon changes only when it is found in the tapped view or its parent.
                        if (iv != null) {
                            iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1_p));
                        }
                    } else {
                        item.setPraise(0);
                        num -= 1;
                        if (iv != null) {
                            iv.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_1));
                        }
                    }
                    tv.setText("" + num);
                    item.setPraiseNum(num);

                    // Praise is saved only locally; unlike the comment count in post, the record
                    // is not sent to the server here.
                    item.saveLocal();
                    break;
                }
                case R.id.rlItem1: {
                    ImageView ivMark = (ImageView) view.findViewById(R.id.vItem1);
                    // Toggles the mark flag between 0 and 1 and swaps the icon to match, then
                    // saves locally.
                    if (item.getMark() == 0) {
                        ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2_p));
                        item.setMark(1);
                    } else {
                        ivMark.setBackgroundDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_2));
                        item.setMark(0);
                    }

                    item.saveLocal();
                    break;
                }
            }
        }
    }
}
