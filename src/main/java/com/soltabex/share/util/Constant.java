/*
 * App ids for three sharing services and the file name of the share logo.
 */
package com.soltabex.share.util;

public class Constant {
    public static final String SHARE_LOGO = "share_logo.jpg";
    
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID"; 
	public static final String SINA_WEIBO_APP_ID = "YOUR_SINA_WEIBO_APP_ID";
	
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
}
