package com.soltabex.share.data;

import java.io.Serializable;

/**
 * What is shared: the text, a link and a local image, the destination type (see WeiboCenter) and,
 * for the weibo destinations, the account's token and open id. Travels in Intents and Bundles.
 */
public class ShareData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mContent;
	private String mUrl;
	private String mLocalImagePath;
	/**
	 * 0 means no destination chosen yet.
	 */
	private int mType;
	private String mToken;
	private String mOpenId;

	public ShareData() {
	}

	public ShareData(String content, String url, String localImagePath) {
		mContent = content;
		mUrl = url;
		mLocalImagePath = localImagePath;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getLocalImagePath() {
		return mLocalImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		mLocalImagePath = localImagePath;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}
}
