/*
 * Holds one set of OAuth credentials: consumer key and secret, token and token secret, verifier,
 * callback URL and user id. toString and parseStringToOauthKey form a round trip. toString writes
 * six of the fields as an &-joined key=value string, and the parser reads the same keys back into
 * this instance. mUid takes part in neither.
 */
package com.soltabex.share.weibo;

public class OauthKey {
	private String mCustomKey;// consumerKey
	private String mCustomSecrect;// consumerKey secrect

	private String mTokenKey;// oauth_tokenKey
	private String mTokenSecrect;// oauth_token secrect

	private String mVerify;
	private String mCallbackUrl;
	
	private String mUid;

	public String getCustomKey() { 
		return mCustomKey;
	}

	public void setCustomKey(String customKey) {
		mCustomKey = customKey;
	}

	public String getCustomSecrect() {
		return mCustomSecrect;
	}

	public void setCustomSecrect(String customSecrect) {
		mCustomSecrect = customSecrect;
	}

	public String getTokenKey() {
		return mTokenKey;
	}

	public void setTokenKey(String tokenKey) {
		mTokenKey = tokenKey;
	}

	public String getTokenSecrect() {
		return mTokenSecrect;
	}

	public void setTokenSecrect(String tokenSecrect) {
		mTokenSecrect = tokenSecrect;
	}

	public String getVerify() {
		return mVerify;
	}

	public void setVerify(String verify) {
		mVerify = verify;
	}

	public String getCallbackUrl() {
		return mCallbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		mCallbackUrl = callbackUrl;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid( String uid) {
		mUid = uid;
	}

	/**
	 * Fills this instance from a string in the toString format and returns this. Null or empty
	 * input returns null and changes nothing. Unknown keys, and pairs with no value, are skipped,
	 * so those fields keep their earlier values. For example,
	 * "oauth_token=abc&oauth_verifier=null" sets mTokenKey to "abc" and leaves mVerify as it was.
	 */
	public OauthKey parseStringToOauthKey(String oauthKey) {
		if (oauthKey == null || oauthKey.equals(""))return null;
		String[] oauthArray = oauthKey.split("&");

		for (String oauthItem : oauthArray) {
			String[] keyValue = null;
			if (oauthItem != null && oauthItem.length() > 0) {
				// split without a limit cuts at every '=', so a value that holds '=' keeps only
				// the text up to its next '='. "a=" gives a one-element array and is skipped.
				keyValue = oauthItem.split("=");
			}
			// toString writes an unset field as the text null.
			if (keyValue == null || keyValue.length <= 1 || "null".equals(keyValue[1]))
				continue;

			if ("oauth_consumer_key".equals(keyValue[0])) {
				mCustomKey = keyValue[1];
			} else if ("oauth_signature".equals(keyValue[0])) {
				mCustomSecrect = keyValue[1];
			} else if ("oauth_token".equals(keyValue[0])) {
				mTokenKey = keyValue[1];
			} else if ("oauth_token_secret".equals(keyValue[0])) {
				mTokenSecrect = keyValue[1];
			} else if ("oauth_verifier".equals(keyValue[0])) {
				mVerify = keyValue[1];
			} else if ("oauth_callback".equals(keyValue[0])) {
				mCallbackUrl = keyValue[1];
			} 
		}
		return this;
	}
	
	/**
	 * Every field is written, an unset one as "null", and the string ends in '&'. String.split
	 * drops the empty piece after it when parsing.
	 */
	public String toString(){
		return "oauth_consumer_key" + "=" + mCustomKey + "&"
				+ "oauth_signature" + "=" + mCustomSecrect + "&"
				+ "oauth_token" + "=" + mTokenKey + "&"
				+ "oauth_token_secret" + "=" + mTokenSecrect
				+ "&" + "oauth_verifier" + "=" + mVerify + "&"
				+ "oauth_callback" + "=" + mCallbackUrl + "&";
	}
}
