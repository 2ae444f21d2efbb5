package com.soltabex.share.weibo;

import android.content.Context;

import com.soltabex.share.data.WeiboData;

public class WeiboCenter {
	public static final int TYPE_TENCENT_WEIBO = 4;
	public static final int TYPE_SINA_WEIBO = 3;
	public static final int TYPE_WEIXIN = 12;
	public static final int TYPE_WEIXIN_CIRCLE = 13;
	public static final int TYPE_QQ_LOGIN = 7;
	public static final int TYPE_QQ_ZONE=6;
	public static final int TYPE_SHUMI= 101;
	/**
	 * Hands the callback the account saved for that type, or a new, not activated one of that type.
	 */
	public static void getItemByType(final Context cx, final int type, final InitDataListener callback){
		if (type > 0){
			try {
				callback.finish(WeiboData.getByType(type));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public interface InitDataListener{
		void finish(WeiboData data)throws Exception;
	}
}
