package com.soltabex.share.weibo;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 request signing (HMAC-SHA1), as WeiboTencent sends its requests.
 */
public class Oauth {
	private static final String SIGNATURE_METHOD = "HMAC-SHA1";
	private static final String VERSION = "1.0";

	private final SecureRandom mRandom = new SecureRandom();

	/**
	 * Signs a request to url with the given method. The query - the request's parameters with the
	 * oauth_* ones (token, verifier and callback only when not null), sorted, and oauth_signature
	 * last - is appended to out. Returns the signed URL (url?query), or null when signing fails.
	 */
	public String getOauthUrl(String url, String method, String consumerKey, String consumerSecret,
			String token, String tokenSecret, String verifier, String callback,
			List<PostParameter> params, StringBuffer out) {
		List<PostParameter> all = new ArrayList<PostParameter>(params);
		all.add(new PostParameter("oauth_consumer_key", consumerKey));
		all.add(new PostParameter("oauth_signature_method", SIGNATURE_METHOD));
		all.add(new PostParameter("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000)));
		all.add(new PostParameter("oauth_nonce", Long.toString(Math.abs(mRandom.nextLong()))));
		all.add(new PostParameter("oauth_version", VERSION));
		if (token != null) {
			all.add(new PostParameter("oauth_token", token));
		}
		if (verifier != null) {
			all.add(new PostParameter("oauth_verifier", verifier));
		}
		if (callback != null) {
			all.add(new PostParameter("oauth_callback", callback));
		}
		// Names and values are encoded before sorting, as OAuth 1.0 orders them.
		List<PostParameter> encoded = new ArrayList<PostParameter>();
		for (PostParameter pp : all) {
			encoded.add(new PostParameter(encode(pp.mName), encode(pp.mValue)));
		}
		Collections.sort(encoded);
		StringBuilder query = new StringBuilder();
		for (PostParameter pp : encoded) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(pp.mName).append('=').append(pp.mValue);
		}
		String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(query.toString());
		String key = encode(consumerSecret) + "&" + encode(tokenSecret);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
			query.append("&oauth_signature=").append(encode(signature));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		out.append(query);
		return url + "?" + query;
	}

	/**
	 * RFC 3986 percent-encoding of UTF-8 text; null gives "".
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
