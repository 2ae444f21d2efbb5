// Stand-in for the old WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi): a shared message -
// its web page, title, description and thumbnail (image bytes).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
