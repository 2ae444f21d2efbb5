// Stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi): the request that
// sends a message to a chat (scene 0) or to Moments (scene 1).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** Tells the answers apart. */
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
