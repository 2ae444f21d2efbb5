package com.soltabex.share.weibo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soltabex.share.data.WeiboData;

public class WeiboCenter {
	public static final int TYPE_TENCENT_WEIBO = 4;
	public static final int TYPE_SINA_WEIBO = 3;
	public static final int TYPE_WEIXIN = 12;
	public static final int TYPE_WEIXIN_CIRCLE = 13;
	public static final int TYPE_QQ_LOGIN = 7;
	public static final int TYPE_QQ_ZONE=6;
	public static final int TYPE_SHUMI= 101;
	public static ServiceConnection connection;
	public static void getItemByType(final Context cx, final int type, final InitDataListener callback){
		if (type > 0){
			Intent intent = new  Intent("caimi.finances.intent.action.aidl.INITOAUTHSERVICE");   
			connection = new ServiceConnection() {
		    	@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
		    		
		    	}			
				@Override
				public void onServiceDisconnected(ComponentName name) {
				}			
		};
			cx.bindService(intent,connection, Context.BIND_AUTO_CREATE);	
		}
		
	}
	
	public interface InitDataListener{
		void finish(WeiboData data)throws Exception;
	}
}
