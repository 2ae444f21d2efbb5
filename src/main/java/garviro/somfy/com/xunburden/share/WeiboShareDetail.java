/*
 * Shows a Weibo share screen for a ShareData passed in its request Bundle and posts it when the
 * user confirms. initUI displays the content text. The right button or the menu_share action calls
 * send, and the left button removes the fragment. send fills in a default image path; Sina shares
 * then pass an auth check and post on a background thread, while Tencent shares post straight
 * through TencentWB. Both routes report through the inner WCShareListener, which toasts the
 * outcome and removes the fragment on success.
 */
package garviro.somfy.com.xunburden.share;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quavovia.Frame;
import com.soltabex.share.TencentWB;
import com.soltabex.share.controller.WCShareController;
import com.soltabex.share.data.ShareData;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.listener.IWCShareListener;
import com.soltabex.share.util.FormatTools;
import com.soltabex.share.util.Helper;
import com.soltabex.share.weibo.Weibo;
import com.soltabex.share.weibo.WeiboCenter;
import com.soltabex.share.weibo.WeiboSina;

import java.io.FileInputStream;
import java.io.InputStream;

import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

public class WeiboShareDetail extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which ShareController stores the ShareData and ChooserShare and this fragment read
     * it back; all three must use the same string.
     */
    public final static String EXTRA_SHARE_DATA = "extra.share.data";

    @Override
    protected int getRootLayoutId() {
        return R.layout.weibo_share;
    }


    @Override
    protected void initUI() {
        findViewById(R.id.vRight).setOnClickListener(this);
        findViewById(R.id.vLeft).setOnClickListener(this);

        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        // The request Bundle must already hold a ShareData under EXTRA_SHARE_DATA, or the next
        // line throws a NullPointerException.
        ShareData data = (ShareData) getRequestData().getSerializable(EXTRA_SHARE_DATA);

        tvContent.setText(data.getContent());

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or by other fragments, so only the
        // menu_share entries remain.
        menu.clear();
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_share, menu);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.vLeft:
                remove();
                break;
            case R.id.vRight:
                send();
                break;
        }

    }

    private void send() {
        ShareData data = (ShareData) getRequestData().getSerializable(EXTRA_SHARE_DATA);
        // When no usable local image path is set, the share logo from Helper is used, so later
        // steps normally see a path.
        if (Helper.isInvalid(data.getLocalImagePath())) {
            data.setLocalImagePath(Helper.getShareLogo(getBaseActivity()));
        }
        // Only the Sina and Tencent types are handled; for any other type send does nothing beyond
        // setting the image default.
        switch (data.getType()) {
            case WeiboCenter.TYPE_SINA_WEIBO:
                isSinaAuth(data);
                break;
            case WeiboCenter.TYPE_TENCENT_WEIBO:
                // Tencent posts straight away with whatever token the data carries; no auth step
                // runs on this route.
                sendQweibo(data);
                break;
        }
    }


    private void isQWeiboAuth(final ShareData data) {
        // The type switches to the QQ login type before auth, and the ShareData rebuilt on success
        // carries that type along with content, url, image, token and open id.
        data.setType(WeiboCenter.TYPE_QQ_LOGIN);
        if (Helper.isInvalid(data.getToken())) {
            WCShareController.doAuth(getBaseActivity(), data.getType(), new IWCAuthListener() {
                @Override
                public void onError(String errorMessage, int type) {
                }

                @Override
                public void onSuccess(WeiboData weiboData, int type) {
                    final ShareData sd = new ShareData();
                    sd.setType(data.getType());
                    sd.setContent(data.getContent());
                    sd.setUrl(data.getUrl());
                    sd.setLocalImagePath(data.getLocalImagePath());
                    sd.setToken(weiboData.getToken());
                    sd.setOpenId(weiboData.getSourceAccount());
                    sendQweibo(sd);
                }

                @Override
                public void onCancel(int type) {

                }
            });
        } else {
            sendQweibo(data);
        }
    }

    private void sendQweibo(ShareData data) {
        WCShareListener listener = new WCShareListener();
        listener.onStart();
        new TencentWB(getBaseActivity()).share(data, listener);
    }

    private void isSinaAuth(final ShareData data) {
        final WeiboData d = new WeiboData();
        data.setType(WeiboCenter.TYPE_SINA_WEIBO);
        // The current token is wrapped in a WeiboData so isActivated can decide whether auth is
        // needed; on auth error or cancel nothing is posted and no toast appears.
        d.setToken(data.getToken());
        if (!d.isActivated()) {
            WCShareController.doAuth(getBaseActivity(), data.getType(), new IWCAuthListener() {
                @Override
                public void onError(String errorMessage, int type) {
                }

                @Override
                public void onSuccess(WeiboData weiboData, int type) {
                    // The token from auth is written into data, so sendSinaWeibo builds its
                    // WeiboData with it.
                    data.setToken(weiboData.getToken());
                    sendSinaWeibo(data);
                }

                @Override
                public void onCancel(int type) {

                }
            });

        } else {
            sendSinaWeibo(data);
        }
    }

    private void sendSinaWeibo(final ShareData data) {
        final WCShareListener listener = new WCShareListener();
        listener.onStart();
        // The post runs on a new thread, so the listener's onSuccess and onError are called from
        // that worker thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final WeiboData d = new WeiboData();
                    d.setToken(data.getToken());
                    d.setType(data.getType());
                    Weibo weibo = new WeiboSina(d);
                    InputStream is;
                    // If the path is still invalid, the launcher icon drawable is turned into a
                    // stream instead of a file being opened.
                    if (Helper.isInvalid(data.getLocalImagePath())) {
                        FormatTools tools = new FormatTools();
                        is = tools.Drawable2InputStream(getBaseActivity().getResources().getDrawable(R.drawable.ic_launcher));
                    } else {
                        is = new FileInputStream(data.getLocalImagePath());
                    }
                    weibo.post(data.getContent(), is);
                    listener.onSuccess(data.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a missing image file, reaches onError with the
                    // exception's message.
                    listener.onError(e.getMessage(), data.getType());
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share_ok:
                // The action sets the bar title and sends, then falls into default, which only
                // breaks.
                getBaseActivity().getSupportActionBar().setTitle("微博分享");
                send();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each callback posts an empty runnable to the UI thread; the visible effects are the toasts
     * and, on success, removal of this fragment.
     */
    private class WCShareListener implements IWCShareListener {

        public void onStart() {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onError(String errorMessage, final int type) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            Frame.getInstance().toastPrompt("分享失败");
        }

        @Override
        public void onSuccess(int type) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            Frame.getInstance().toastPrompt("分享成功");

            // Success removes this fragment, so the detail screen closes only after a post
            // succeeds.
            remove();
        }

        @Override
        public void onCancel(int type) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

}
