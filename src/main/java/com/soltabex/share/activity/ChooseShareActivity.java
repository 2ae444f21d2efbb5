/*
 * Lets the user pick a share target and reports the outcome to a listener. openShareDialog stores
 * the listener in a static field and starts this activity with the ShareData. If the data already
 * carries a positive type, that target is shared at once; otherwise a grid of six targets is
 * shown. WeChat, moments, QQ and QZone are shared directly and the activity finishes, while every
 * other type opens WeiboShareOutGo for a result, which handlerResult turns into a listener call
 * before finishing.
 */
package com.soltabex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.soltabex.share.QQ;
import com.soltabex.share.QZone;
import com.soltabex.share.R;
import com.soltabex.share.WeiXin;
import com.soltabex.share.WeiXinCircle;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.weibo.WeiboCenter;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseShareActivity extends Activity implements View.OnClickListener {
    public static final String SHARE_DATA = "shareData";
    public static final String TYPE = "shareType";
    private ShareData mShareData;
    private static final String SHARE_CONTENT = "shareContent";
    private static final String TARGET_URL = "targetUrl";
    private static final String SHARE_IMAGE = "shareImage";

    public static final int RESULT_ON_SUCCESS = 100;
    public static final int RESULT_ON_FAIL = 101;
    public static final int RESULT_ON_CANCEL = 102;
    public static final String ERROR_MESSAGE = "errorMessage";

    private static final int INTERFACE_CANCEL = -1;
    /**
     * Static so it carries over from openShareDialog into the new activity instance; each call
     * replaces the listener of the previous one.
     */
    private static IWCShareListener mShareListener;
    /**
     * Grid order: index i of itemTexts pairs with index i of itemImages, and ItemClickListener
     * maps the same positions to share types, so all three must change together.
     */
    private static final int[] itemTexts = {
            R.string.weixin, R.string.friend, R.string.sinaWB, R.string.QQ, R.string.kongjian,
            R.string.tencentWB
    };

    private static final int[] itemImages = {
            R.drawable.ico_weixin_share_btn, R.drawable.ico_friend_share_btn,
            R.drawable.ico_sina_share_btn, R.drawable.ico_qq_share_btn,
            R.drawable.ico_kongjian_share_btn, R.drawable.ico_tencent_share_btn
    };

    public static void openShareDialog(Activity activity, ShareData shareData, IWCShareListener shareListener) {
        mShareListener = shareListener;
        Intent intent = new Intent(activity, ChooseShareActivity.class);
        intent.putExtra(SHARE_DATA, shareData);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mShareData = (ShareData) intent.getSerializableExtra(SHARE_DATA);
        // A type of 0 or less means no target has been chosen yet, so the chooser grid is shown.
        if (mShareData != null && mShareData.getType() > 0) {
            share(mShareData.getType());
        } else {
            setContentView(R.layout.choose_share_activity);
            initView();
            initData();
        }
    }

    private void initView() {
        findViewById(R.id.rootView).setOnClickListener(this);
        GridView gridview = (GridView) findViewById(R.id.gridView);
        // Each row map uses the keys "itemImage" and "itemText", which this adapter binds to the
        // itemImage and itemText views of choose_share_item.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, getData(), R.layout.choose_share_item, new String[]{"itemImage", "itemText"}, new int[]{R.id.itemImage, R.id.itemText});
        gridview.setAdapter(simpleAdapter);
        gridview.setOnItemClickListener(new ItemClickListener());
    }

    private void initData() {
        // Only when the intent carried no ShareData is one built from the separate content, image
        // and URL extras; any extra that is absent stays null.
        if (mShareData == null) {
            Intent intent = getIntent();
            mShareData = new ShareData();
            mShareData.setContent(intent.getStringExtra(SHARE_CONTENT));
            mShareData.setLocalImagePath(intent.getStringExtra(SHARE_IMAGE));
            mShareData.setUrl(intent.getStringExtra(TARGET_URL));
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the itemTexts order: 0 WeChat, 1 moments, 2 Sina Weibo, 3 QQ, 4
            // QZone, 5 Tencent Weibo.
            switch (position) {
                case 0:
                    share(WeiboCenter.TYPE_WEIXIN);
                    break;
                case 1:
                    share(WeiboCenter.TYPE_WEIXIN_CIRCLE);
                    break;
                case 2:
                    share(WeiboCenter.TYPE_SINA_WEIBO);
                    break;
                case 3:
                    share(WeiboCenter.TYPE_QQ_LOGIN);
                    break;
                case 4:
                    share(WeiboCenter.TYPE_QQ_ZONE);
                    break;
                case 5:
                    share(WeiboCenter.TYPE_TENCENT_WEIBO);
                    break;
            }
        }
    }

    private ArrayList<HashMap<String, Object>> getData() {
        ArrayList<HashMap<String, Object>> imageItems = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < itemTexts.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", itemImages[i]);
            map.put("itemText", getString(itemTexts[i]));
            imageItems.add(map);
        }
        return imageItems;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the root view outside the grid closes the chooser without calling the listener.
        if (id == R.id.rootView) {
            finish();
        }
    }

    private void share(int shareType) {
        // The chosen type is written back into the ShareData so WeiboShareOutGo receives it in the
        // extra.
        mShareData.setType(shareType);
        switch (shareType) {
            case WeiboCenter.TYPE_WEIXIN:
                WeiXin weixin = new WeiXin(ChooseShareActivity.this);
                weixin.share(mShareData, mShareListener);
                finish();
                break;
            case WeiboCenter.TYPE_WEIXIN_CIRCLE:
                WeiXinCircle weixinCircle = new WeiXinCircle(ChooseShareActivity.this);
                weixinCircle.share(mShareData, mShareListener);
                finish();
                break;
            // The default branch takes every type without its own case (from the grid, Sina Weibo
            // and Tencent Weibo) and waits for request code 1 instead of finishing.
            default:
            {
                // Weibo types are shared through the editing screen
                Intent intent = new Intent(ChooseShareActivity.this, WeiboShareOutGo.class);
                intent.putExtra(SHARE_DATA, mShareData);
                startActivityForResult(intent, 1);
            }
                break;
            case WeiboCenter.TYPE_QQ_LOGIN:
                QQ qq = new QQ(ChooseShareActivity.this);
                qq.share(mShareData, mShareListener);
                finish();
                break;
            case WeiboCenter.TYPE_QQ_ZONE:
                QZone qzone = new QZone(ChooseShareActivity.this);
                qzone.share(mShareData, mShareListener);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the editing screen, becomes a listener call; any other result just
        // closes the activity.
        if (requestCode == 1) {
            handlerResult(resultCode, data);
        } else {
            finish();
        }
    }

    private void handlerResult(int resultCode, Intent data) {
        if (mShareListener == null) {
            finish();
            return;
        } else if (resultCode == RESULT_CANCELED || data == null) {
            mShareListener.onCancel(INTERFACE_CANCEL);
            finish();
            return;
        }
        // A result without the type extra falls back to -1, and any type of 0 or less is reported
        // as an error with the type-error text.
        int type = data.getIntExtra(TYPE, INTERFACE_CANCEL);
        if (type <= 0) {
            mShareListener.onError(getResources().getString(R.string.error_type_message), type);
            finish();
            return;
        }
        // Result codes other than the three RESULT_ON_ values call no listener method, but the
        // activity still finishes.
        switch (resultCode) {
            case RESULT_ON_SUCCESS:
                mShareListener.onSuccess(type);
                break;
            case RESULT_ON_FAIL:
                String errorMessage = data.getStringExtra(ERROR_MESSAGE);
                mShareListener.onError(errorMessage, type);
                break;
            case RESULT_ON_CANCEL:
                mShareListener.onCancel(type);
                break;
            default:
                break;
        }
        finish();
    }

}
