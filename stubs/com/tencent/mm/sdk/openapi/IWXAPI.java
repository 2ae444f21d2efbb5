// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's link to the
// WeChat app. WXAPIFactory's one hands every call on to the served
// com.tencent.mm.opensdk (wechat-sdk-android), which looks for WeChat on the device.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** True when the installed WeChat takes requests of this SDK. */
	boolean isWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
