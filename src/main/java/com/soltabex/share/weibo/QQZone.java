/*
 * Shares to QQ Zone through the QQ Graph API using the OAuth 2.0 token flow. getAuthorizeURL makes
 * a login URL with a random state, kept in mAuthorizeState. getAccessToken reads the redirect,
 * checks the state and error, stores the token, then calls the open-id endpoint. handleHttpResult
 * parses that answer and stores the openid in the refresh-token slot of mData. share posts to
 * add_share with the token, app key and openid. Most other Weibo operations return fixed values.
 */
package com.soltabex.share.weibo;

import android.content.Context;
import android.os.RemoteException;

import com.soltabex.share.data.WeiboData;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unused")
public class QQZone extends Weibo {

	private String mAuthorizeState;

	public static final String ADD_SHARE = "https://graph.qq.com/share/add_share";
	public static final String REDIRECT = "http://open.z.qq.com/moc2/success.jsp";

	protected QQZone(WeiboData data) throws RemoteException {
		super(data);
	}
	
	public static final String AUTHORIZE = "https://openmobile.qq.com/oauth2.0/m_authorize";

	public static final String OPEN_ID = "https://graph.qq.com/oauth2.0/me";

	public static final String FRIEND_CHECK = "https://graph.qq.com/user/check_page_fans";


	@Override
	public boolean createFriendship(String name) throws Exception {
		return false;
	}

	@Override
	public boolean destroyFriendship(String name) throws Exception {
		return false;
	}

	@Override
	public String getAuthorizeURL() throws Exception {
		// A fresh random state for each authorize URL; getAccessToken rejects a redirect carrying
		// any other state.
		this.mAuthorizeState = Long.toHexString(new SecureRandom().nextLong());
		final List<PostParameter> params = new LinkedList<PostParameter>();
		params.add(new PostParameter("which"  , "ConfirmPage"));
		params.add(new PostParameter("response_type", "token"));
		params.add(new PostParameter("client_id", mData.getAppKey()));
		// Encoded here because generateQueryParams is called with isEncode false.
		params.add(new PostParameter("redirect_uri", URLEncoder.encode(REDIRECT)));
		params.add(new PostParameter("scope","all"));
	    params.add(new PostParameter("state",mAuthorizeState));
	    params.add(new PostParameter("display",  "mobile"));
		return AUTHORIZE + "?" + generateQueryParams(params, false);
	}

	@Override
	public boolean getAccessToken(String redirectUrl) throws Exception {
		boolean bRet = false;
		if (redirectUrl == null || redirectUrl.length() < 1)
			return bRet;
		// With no '?', indexOf gives -1 and start is 0, so the whole URL is parsed as the query.
		int start = redirectUrl.indexOf("?") + 1;
		if (start >= 0) {
			String query = redirectUrl.substring(start);
			// The token comes back after '#'. For example,
			// "...success.jsp?#access_token=T&state=S" leaves "access_token=T&state=S".
			if (query.startsWith("#")) {
				query = query.substring(1);
			}
			Hashtable<String, String> ht = parseResult(query);
			if (ht != null && ht.size() >= 1) {
				String state = ht.get("state");
				// A redirect with no state passes this check.
				if (state != null && !state.equals(this.mAuthorizeState)) {
					return bRet;
				}

				String browserError = ht.get("browser_error");
				if (browserError != null && !browserError.equals("0")) {
					return bRet;
				}

				String accessToken = ht.get("access_token");// accesss_token
				if (accessToken != null && accessToken.length() >= 1) {
					mHasGotToken = true;
					mData.setToken(accessToken);
					mOauthKey.setTokenKey(accessToken);
					final List<PostParameter> params = new LinkedList<PostParameter>();
					params.add(new PostParameter("access_token", accessToken));
					params.add(new PostParameter("format", "json"));
					// The response goes through handleHttpResult, which stores the openid as
					// mData's refresh token. The check below reads that value, so success needs
					// both the token and the openid.
					httpGet(OPEN_ID, generateQueryParams(params, false), false);//	get open id

					if (mData.getRefreshToken() != null
							&& mData.getRefreshToken().length() >= 1) {
						bRet = true;

					}
				}

			}
		}

		return bRet;
	}

	@Override
	protected void handleHttpResult(int resultCode, String resultDescription)
			throws Exception {
		if (resultDescription == null || resultDescription.length() < 1) {
			return;
		}
		// The response text may hold JSON objects among other text, so each brace-delimited object
		// is pulled out and parsed alone.
		List<String> results = findJsonObjects(resultDescription);
		for (String result : results) {
	        try {
	            final JSONObject jo = new JSONObject(new JSONTokener(result));
	            // A share's answer carries ret and msg: a failed one throws here.
	            if (jo.has("ret")) onHttpResultHandle(resultCode, result);
	            // getString throws JSONException when "openid" is absent, and the catch then ends
	            // handling silently. An Exception thrown by onHttpResultHandle is not a
	            // JSONException, so it propagates.
	            String openId = jo.getString("openid");
	            if (openId != null && openId.length() > 0) {
	            	mData.setRefreshToken(openId);
	            	mOauthKey.setTokenSecrect(openId);
	            	mHasGotAccess = true;
	            }
			} catch (JSONException e) {
				return;
			}
	        
		}
	}
	
	private List<String> findJsonObjects(String resultDescription){
		// Each match runs from a '{' to the last '}' before the next '{'. For example, "{a}{b}"
		// yields "{a}" and "{b}".
		Pattern p=Pattern.compile("(\\{[^\\{]*\\})");
		Matcher m=p.matcher(resultDescription);
		List<String> results = new LinkedList<String>();
		while(m.find()){
			results.add(m.group());
		}
		return results;
	}
	
	/**
	 * Returns true only for status 200. A 200 body whose ret is nonzero throws an Exception
	 * carrying msg, and a 200 body without ret or msg throws JSONException.
	 */
	protected boolean onHttpResultHandle(int resultCode, String resultDescription)
			throws Exception {
		
		boolean bRet = false;

		if (HttpStatus.SC_OK == resultCode) {
			if (resultDescription != null && resultDescription.length() > 0) {
				final JSONObject jo = new JSONObject(new JSONTokener(
						resultDescription));
				
				int ret = jo.getInt("ret");
				String msg = jo.getString("msg");

				if (ret != 0)
					throw new Exception(msg);

			}
			bRet = true;
		}
		

		return bRet;
	}

	
	/**
	 * Needs getAccessToken to have stored both the token and the openid first. A null
	 * authorization makes httpPost send the parameters as a form-encoded body. Any error in the
	 * answer comes back as an exception from handleHttpResult.
	 */
	public void share(String title, String shareUrl, String content, String siteName, String fromUrl) throws Exception {
		
		final List<PostParameter> params = new LinkedList<PostParameter>();
		
		params.add(new PostParameter("access_token", mData.getToken()));
		params.add(new PostParameter("oauth_consumer_key", mData.getAppKey()));
		params.add(new PostParameter("openid", mData.getRefreshToken()));
		params.add(new PostParameter("format", "json"));
		params.add(new PostParameter("title",  title));
		params.add(new PostParameter("comment",content));
        params.add(new PostParameter("url",  shareUrl));
        params.add(new PostParameter("site", siteName));
        params.add(new PostParameter("fromurl", fromUrl));
        params.add(new PostParameter("images", "http://share.example/files/images/qzone.jpg"));
        
	    httpPost(ADD_SHARE, null, false,params.toArray(new PostParameter[params.size()]),null);
	}

	@Override
	public void post(String text, InputStream file) throws Exception {
	}

	@Override
	public ArrayList<String> getNameOfFriends(int cursor, int count)
			throws Exception {
		return null;
	}

	@Override
	public boolean isFriend(String name) throws Exception {
		return false;
	}

	@Override
	public String getUserId() throws Exception {
		return null;
	}

	@Override
	public String getUserNickName() throws Exception {
		return "";
	}

	@Override
	public String getWacaiNickName(Context cx) {
		return null;
	}

	@Override
	public String getWacaiMentionedString(Context cx) {
		return null;
	}

	/**
	 * Joins name=value pairs with '&' in list order, with no trailing '&'. Values are URL-encoded
	 * only when isEncode is true. For example, [(a,1),(b,2)] gives "a=1&b=2".
	 */
	private String generateQueryParams(List<PostParameter> params,
			boolean isEncode) {
		StringBuilder qPara = new StringBuilder();
		int len = params.size(), i = 0;
		for (PostParameter param : params) {
			qPara.append(param.mName).append("=");
			if (isEncode) {
				qPara.append(URLEncoder.encode(param.mValue));
			} else {
				qPara.append(param.mValue);
			}
			if (++i < len) {
				qPara.append('&');
			}
		}
		return qPara.toString();
	}

	/**
	 * Splits on '&', then cuts each piece at its first '=' only, so a value may contain '='.
	 * Pieces without '=' are skipped, and a repeated key keeps its last value.
	 */
	private Hashtable<String, String> parseResult(String query) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		if (query != null && query.length() > 0) {
			String[] p = query.split("&");
			for (String s : p) {
				if (s == null || s.length() <= 0 || s.indexOf('=') <= -1)
					continue;
				String[] temp = s.split("=", 2);
				ht.put(temp[0], temp[1]);
			}

		}
		return ht;
	}
}
