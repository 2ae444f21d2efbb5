package com.soltabex.share.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soltabex.share.Action;
import com.soltabex.share.BaseQQ;
import com.soltabex.share.QQ;
import com.soltabex.share.QZone;
import com.soltabex.share.SinaWeibo;
import com.soltabex.share.TencentWB;
import com.soltabex.share.WeiXin;
import com.soltabex.share.WeiXinCircle;
import com.soltabex.share.listener.IWCAuthListener;
import com.soltabex.share.weibo.WeiboCenter;

/**
 * Starts the authorisation of a share destination.
 */
public class WCShareController {
	private static final String EXTRA_TYPE = "authType";

	/**
	 * Held statically because only the type goes into the Intent; each doAuth replaces it.
	 */
	private static IWCAuthListener sAuthListener;

	/**
	 * Authorises the destination of that type (as in WeiboCenter) through its Action. The Action
	 * runs on an AuthActivity opened over the caller, which the QQ actions finish on every outcome.
	 */
	public static void doAuth(Activity activity, int type, IWCAuthListener listener) {
		sAuthListener = listener;
		Intent intent = new Intent(activity, AuthActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		activity.startActivity(intent);
	}

	/**
	 * The Action of that type, or null for an unknown type.
	 */
	private static Action createAction(Activity activity, int type) {
		switch (type) {
			case WeiboCenter.TYPE_SINA_WEIBO:
				return new SinaWeibo(activity);
			case WeiboCenter.TYPE_TENCENT_WEIBO:
				return new TencentWB(activity);
			case WeiboCenter.TYPE_QQ_ZONE:
				return new QZone(activity);
			case WeiboCenter.TYPE_QQ_LOGIN:
				return new QQ(activity);
			case WeiboCenter.TYPE_WEIXIN:
				return new WeiXin(activity);
			case WeiboCenter.TYPE_WEIXIN_CIRCLE:
				return new WeiXinCircle(activity);
			default:
				return null;
		}
	}

	/**
	 * An invisible screen on which one authorisation runs.
	 */
	public static class AuthActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Action action = createAction(this, getIntent().getIntExtra(EXTRA_TYPE, 0));
			if (action != null) {
				action.doAuth(sAuthListener);
			}
			// Only the QQ actions close this screen themselves.
			if (!(action instanceof BaseQQ)) {
				finish();
			}
		}
	}
}
