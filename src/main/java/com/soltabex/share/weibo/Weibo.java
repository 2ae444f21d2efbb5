/*
 * Base class for the share-service clients. createWeibo picks a subclass from the data type. The
 * constructor seeds mOauthKey from WeiboData and treats a saved token as already authorized.
 * httpGet and httpPost build requests, send them through NetWrapper to the URL's scheme and host,
 * and hand the status and body to handleHttpResult. That method may fill mOauthKey from a
 * form-style answer, then asks the subclass's onHttpResultHandle and throws the body when it
 * reports failure. Subclasses set mHasGotToken and mHasGotAccess as authorization goes on.
 */
package com.soltabex.share.weibo;

import android.content.Context;
import android.os.RemoteException;

import com.soltabex.share.data.WeiboData;
import com.soltabex.share.util.NetWrapper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class Weibo {

	public static final int WEIBO_TYPE_SINA = 3;
	public static final int WEIBO_TYPE_TENCENT = 4;
	public static final int QQ_IM = 8;
	
	public static final int QQ_ZONE = 6;
	 
	public static final int TIMEOUT_CONNECTION = 60 * 1000;// 60秒

	public static final int RETRY_COUNT = 3;

	public static final int TIMEOUT_READ = 5 * 1000;// 5秒

	public static final int MAX_FILE_SIZE_SUPPORTED = 1024 * 1024 * 5;

	private OnTokenExpiredListener mOnTokenExpiredListener;

	protected boolean mHasGotToken = false;

	protected boolean mHasGotAccess = false;

	protected OauthKey mOauthKey = new OauthKey();

	protected WeiboData mData;

	public void setOnTokenExpiredListener(OnTokenExpiredListener listener) {
		mOnTokenExpiredListener = listener;
	}

	public OnTokenExpiredListener getOnTokenExpiredListener(){
		return mOnTokenExpiredListener;
	}
	
	/**
	 * Returns null for null data, a negative or unknown type (QQ_IM included), or when a
	 * constructor throws RemoteException; that exception is printed, not rethrown.
	 */
	public static Weibo createWeibo(WeiboData data) {
		Weibo weibo = null;
		if (data != null) {
			try{
			if (data.getType() >= 0) {
			switch (data.getType()) {
			case WEIBO_TYPE_SINA:
				weibo = new WeiboSina(data);
				break;
			case WEIBO_TYPE_TENCENT:
				  weibo = new WeiboTencent(data);
				break;
			case QQ_ZONE:
				weibo = new QQZone(data);
				break;
			default:
				break;
			}
			}
			}catch(RemoteException e){
				e.printStackTrace();
			}
		}
		return weibo;
	}

	/**
	 * data must be non-null. A saved non-empty token sets both flags, so getToken works at once.
	 * Otherwise both stay false until a subclass sets them.
	 */
	protected Weibo(WeiboData data) throws RemoteException{
		mData = data;
		mOauthKey.setCustomKey(data.getAppKey());
		mOauthKey.setCustomSecrect(data.getAppSecret());
		if (data.getToken() != null && data.getToken().length() > 0) {
			mOauthKey.setTokenKey(data.getToken());
			mOauthKey.setTokenSecrect(data.getRefreshToken());
			mHasGotToken = true;
			mHasGotAccess = true;
		 }
	}

	public WeiboData getData() {
		return mData;
	}

	public boolean hasAccessToken() {
		return mHasGotAccess;
	}

	/**
	 * Null until mHasGotAccess is true, even when a token key is already set.
	 */
	public String getToken() {
		return hasAccessToken() ? mOauthKey.getTokenKey() : null;
	}

	public String getTokenSecret() {
		return hasAccessToken() ? mOauthKey.getTokenSecrect() : null;
	}

	public abstract boolean createFriendship(String name) throws Exception;

	public abstract boolean destroyFriendship(String name) throws Exception;

	public abstract ArrayList<String> getNameOfFriends(int cursor, int count)
			throws Exception;

	public abstract String getAuthorizeURL() throws Exception;

	public abstract boolean getAccessToken(String redirectUrl) throws Exception;

	public abstract boolean isFriend(String name) throws Exception;

	public abstract void post(String text, InputStream file) throws Exception;

	public abstract String getUserId() throws Exception;
	
	public abstract String getUserNickName() throws Exception;
	
	public abstract String getWacaiNickName(Context cx);
	
	public abstract String getWacaiMentionedString(Context cx);

	protected  final HttpResult httpGet(String httpUrl, String authorization, boolean isAuthorization) throws Exception {
		final URI uri = new URI(httpUrl);
        final String httpHost =uri.getScheme() + "://" + uri.getHost(); 
		final HttpResult ret = new HttpResult();
		HttpGet httpGet;
		if (isAuthorization) {
			httpGet = new HttpGet(httpUrl);
			httpGet.setHeader("Authorization", authorization);
		} else {
			final String fullPath = uri.getPath();
			httpGet = new HttpGet(fullPath +"?"  + authorization);
		}
        HttpResponse httpResp = NetWrapper.setupNewHttpConnetion(URI.create(httpHost),httpGet, TIMEOUT_CONNECTION);
		ret.resultCode = httpResp.getStatusLine().getStatusCode();
		ret.resultDescription = EntityUtils.toString(httpResp.getEntity(),HTTP.UTF_8);
		handleHttpResult(ret.resultCode, ret.resultDescription);
		return ret;
	}

	protected  final HttpResult httpPost(String httpUrl,
			PostParameter[] postParams, InputStream file) throws Exception {
		final HttpPost httpPost = new HttpPost(httpUrl);
		return httpPost(httpUrl, postParams, file, httpPost);
	}

	/**
	 * A null or empty authorization sends a plain POST to the full URL. Otherwise the path-only
	 * request gets a header or a query string, as in httpGet.
	 */
	protected  final HttpResult httpPost(String httpUrl, String authorization,
			boolean isAuthorization, PostParameter[] postParams, InputStream file)
			throws Exception {

		if (authorization == null || authorization.equals("")) {
			return httpPost(httpUrl, postParams, file);
		} else {
			final URI uri = new URI(httpUrl);
			final HttpPost httpPost ;
			if (isAuthorization) {
				 httpPost = new HttpPost(uri.getPath());
				httpPost.setHeader("Authorization", authorization);
			} else {
				final String fullPath = uri.getPath();
				httpPost = new HttpPost(fullPath + "?"  + authorization);
			}
			return httpPost(httpUrl, postParams, file, httpPost);
		}
	}

	/**
	 * With no file, the parameters go form-urlencoded, or no body is sent when postParams is null.
	 * With a file, a MultipartEntity is used instead, and it supplies its own content type with
	 * the boundary.
	 */
	private HttpResult httpPost(String httpUrl,
			PostParameter[] postParams, InputStream file, HttpPost httpPost)
			throws Exception {
		final URI uri = new URI(httpUrl);
        final String httpHost =uri.getScheme() + "://" + uri.getHost(); 
		final HttpResult ret = new HttpResult();
		httpPost.setHeader("Charset", HTTP.UTF_8);
		httpPost.setHeader("Connection", "Keep-Alive");
		if (file == null) {
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			if (postParams != null) {
				final byte[] data = encodeParameters(postParams)
						.getBytes(HTTP.UTF_8);
				httpPost.setEntity(new ByteArrayEntity(data));
			}
		} else {
			httpPost.setEntity(new MultipartEntity(file, postParams));
		}
        HttpResponse httpResp = NetWrapper.setupNewHttpConnetion(URI.create(httpHost),httpPost, TIMEOUT_CONNECTION);
		ret.resultCode = httpResp.getStatusLine().getStatusCode();
		ret.resultDescription = EntityUtils.toString(httpResp.getEntity(),HTTP.UTF_8);
		handleHttpResult(ret.resultCode, ret.resultDescription);
		return ret;
	}

	/**
	 * postParams must be non-null; the result is a new list that can be changed.
	 */
	protected static List<PostParameter> toParamList(PostParameter[] postParams) {
		List<PostParameter> paramList = new ArrayList<PostParameter>(
				postParams.length);
		paramList.addAll(Arrays.asList(postParams));
		return paramList;
	}

	/**
	 * Returns the trimmed text between the first and second '=' of the first entry starting with
	 * parameter plus '=', or null when none does. The '=' in the prefix keeps "oauth_token" from
	 * matching "oauth_token_secret=x". For example, ["oauth_token=abc"] gives "abc".
	 */
	final protected String getParameter(String[] responseStr, String parameter) {
		String value = null;
		for (String str : responseStr) {
			if (str.startsWith(parameter + "=")) {
				value = str.split("=", -1)[1].trim();
				break;
			}
		}
		return value;
	}

	/**
	 * Names and values are URL-encoded as UTF-8 and joined by '&'. For example, ("status", "a b")
	 * gives "status=a+b".
	 */
	final protected static String encodeParameters(PostParameter[] postParams) {
		final StringBuffer buf = new StringBuffer();
		for (int j = 0; j < postParams.length; j++) {
			if (j != 0) {
				buf.append("&");
			}
			try {
				buf.append(URLEncoder.encode(postParams[j].mName, HTTP.UTF_8))
						.append("=")
						.append(URLEncoder.encode(postParams[j].mValue,
								HTTP.UTF_8));
			} catch (UnsupportedEncodingException neverHappen) {
			}
		}
		return buf.toString();
	}

	/**
	 * On a 200 status, while either flag is false, this reads oauth_token, oauth_token_secret and
	 * name from an &-separated body into mOauthKey. A field that is absent is set to null.
	 * Subclasses that override this method skip that step.
	 */
	protected void handleHttpResult(int resultCode, String resultDescription)
			throws Exception {

		if (HttpStatus.SC_OK == resultCode) {
			if (resultDescription != null && (!mHasGotToken || !mHasGotAccess)) {
				String[] responseStr = resultDescription.split("&");
				mOauthKey.setTokenKey(getParameter(responseStr,
						"oauth_token"));
				mOauthKey.setTokenSecrect(getParameter(responseStr,
						"oauth_token_secret"));
				mOauthKey.setUid(getParameter(responseStr, "name"));
			}
		}
		// A failure reported by the subclass becomes an Exception whose message is the whole
		// response body.
		if (!onHttpResultHandle(resultCode, resultDescription)
				&& resultDescription != null) {
			throw new Exception(resultDescription);
		}

	}

	protected abstract boolean onHttpResultHandle(int resultCode,
			String resultDescription) throws Exception;

	/**
	 * Weibo only stores and returns this listener.
	 */
	public static interface OnTokenExpiredListener {
		void onTokenExpired();
	}

	/**
	 * resultCode stays -1 until a response status is read.
	 */
	class HttpResult {

		String resultDescription;
		int resultCode = -1;

	}

}
