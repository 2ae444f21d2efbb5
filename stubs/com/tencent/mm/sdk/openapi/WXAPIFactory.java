// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): makes an IWXAPI
// that hands each call on to the served com.tencent.mm.opensdk (wechat-sdk-android), turning the
// old request into the new one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;

/**
 * Wraps the newer opensdk IWXAPI so that calls made through the old SDK reach it. Unlike the old
 * SDK's sendReq, which sends any media message, this one rebuilds only a web page message: its
 * URL, title, description and thumbnail.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new OpenSdkApi(com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId, checkSignature));
	}

	private static class OpenSdkApi implements IWXAPI {
		private final com.tencent.mm.opensdk.openapi.IWXAPI mApi;

		OpenSdkApi(com.tencent.mm.opensdk.openapi.IWXAPI api) {
			mApi = api;
		}

		@Override
		public boolean registerApp(String appId) {
			return mApi.registerApp(appId);
		}

		@Override
		public boolean isWXAppInstalled() {
			return mApi.isWXAppInstalled();
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return mApi.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			com.tencent.mm.opensdk.modelmsg.WXWebpageObject webpage = new com.tencent.mm.opensdk.modelmsg.WXWebpageObject();
			webpage.webpageUrl = req.message.mediaObject.webpageUrl;
			com.tencent.mm.opensdk.modelmsg.WXMediaMessage message = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(webpage);
			message.title = req.message.title;
			message.description = req.message.description;
			message.thumbData = req.message.thumbData;
			com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req out = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
			out.transaction = req.transaction;
			out.message = message;
			out.scene = req.scene;
			return mApi.sendReq(out);
		}
	}
}
