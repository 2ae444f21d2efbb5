// Stand-in for the old WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi): a web page to
// share, by its URL.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
