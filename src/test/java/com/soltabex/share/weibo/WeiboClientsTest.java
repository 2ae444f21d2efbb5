/*
 * Tests the weibo clients without any real network: answers to be handled are fed straight into
 * onHttpResultHandle, and flows that make requests run against LocalHttps, whose recorded requests
 * are checked for paths, parameters and signatures. assertSigned recomputes the HMAC-SHA1
 * signature from a recorded request on its own, so the client's signing is checked against an
 * independent computation. The multipart entity is written to memory and compared byte for byte.
 */
package com.soltabex.share.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.soltabex.share.LocalHttps;
import com.soltabex.share.data.WeiboData;
import com.soltabex.share.util.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The weibo clients' rules: Sina's error codes, Tencent's results, PIN and query parsing and
 * signed requests, QQZone's authorisation, OauthKey, parameter encoding and the multipart body.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboClientsTest {

	/**
	 * The third value goes into the refresh-token field; QQZone later stores the open id there.
	 */
	private static WeiboData account(int type, String token, String secret) {
		WeiboData data = new WeiboData();
		data.setType(type);
		data.setToken(token);
		data.setRefreshToken(secret);
		return data;
	}

	/**
	 * Returns the exception's message, or null when the answer is handled without throwing; the
	 * handler's boolean is ignored here.
	 */
	private static String failure(Weibo weibo, String answer) {
		try {
			weibo.onHttpResultHandle(200, answer);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	public void sinaErrorCodesBecomeMessages() throws Exception {
		WeiboSina sina = new WeiboSina(account(3, "t", null));
		// A one-element array lets the lambda count calls while staying effectively final.
		final int[] expired = { 0 };
		sina.setOnTokenExpiredListener(() -> expired[0]++);
		// Code 21327 both gives the expired message and calls the listener once; the later codes
		// leave the count at 1.
		assertEquals("微博授权已失效, 请重新授权!", failure(sina, "{\"error_code\":21327}"));
		assertEquals(1, expired[0]);
		assertEquals("图片太大, 请更换!", failure(sina, "{\"error_code\":20006}"));
		assertEquals("您已经分享过了, 无需重复分享!", failure(sina, "{\"error_code\":20111}"));
		// An unknown code with an error field uses that field's text.
		assertEquals("boom", failure(sina, "{\"error_code\":10001,\"error\":\"boom\"}"));
		// No text for an unknown code, or no JSON: both pass.
		assertNull(failure(sina, "{\"error_code\":10001}"));
		assertNull(failure(sina, "not json"));
		assertEquals(1, expired[0]);

		try {
			// Without a token, post fails with the not-linked message.
			new WeiboSina(account(3, null, null)).post("hi", null);
			fail();
		} catch (Exception e) {
			assertEquals("操作失败, 您还没有关联微博!", e.getMessage());
		}
	}

	@Test
	public void tencentResultsPassOnlyForSuccessAndRepeats() throws Exception {
		WeiboTencent tencent = new WeiboTencent(account(4, "t", "s"));
		// ret 0 passes, and errcode 80103 passes despite ret 4. Other codes throw their msg, which
		// is also read under capitalised keys, while a failure with no msg, or a non-JSON answer,
		// passes.
		assertNull(failure(tencent, "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\"}"));
		assertNull(failure(tencent, "{\"ret\":4,\"errcode\":80103,\"msg\":\"repeat\"}"));
		assertEquals("too fast", failure(tencent, "{\"ret\":4,\"errcode\":10,\"msg\":\"too fast\"}"));
		assertEquals("too fast", failure(tencent, "{\"ret\":4,\"Errcode\":10,\"Msg\":\"too fast\"}"));
		assertNull(failure(tencent, "{\"ret\":4,\"errcode\":10}"));
		assertNull(failure(tencent, "oauth_token=a"));
		// A status other than 200 returns false without throwing the msg.
		assertFalse(tencent.onHttpResultHandle(500, "{\"ret\":4,\"errcode\":10,\"msg\":\"x\"}"));
	}

	@Test
	public void queryParametersKeepPairsWithValues() {
		// Tracing "?a=1&&b&c=2=3&d=": the leading '?' is dropped, the empty pair and b with no '='
		// are skipped, c keeps only 2, and d keeps an empty value.
		assertEquals(Arrays.asList(new PostParameter("a", "1"), new PostParameter("c", "2"), new PostParameter("d", "")),
				WeiboTencent.getQueryParameters("?a=1&&b&c=2=3&d="));
		assertTrue(WeiboTencent.getQueryParameters(null).isEmpty());
	}

	/** The query's last pair is the signature of the rest, signed with the token secret. */
	private static void assertSigned(String request, String url, String tokenSecret) throws Exception {
		// The recorded line is the method and URI, then a newline and the body, so the query ends
		// at the first newline.
		String method = request.substring(0, request.indexOf(' '));
		String query = request.substring(request.indexOf('?') + 1, request.indexOf('\n'));
		List<String> pairs = new ArrayList<String>(Arrays.asList(query.split("&")));
		// substring(16) drops "oauth_signature=" from the last pair, and its value is URL-decoded.
		String signature = URLDecoder.decode(pairs.remove(pairs.size() - 1).substring(16), "UTF-8");
		// The remaining pairs, still encoded, are sorted as whole strings to rebuild the signature
		// base.
		Collections.sort(pairs);
		// The base string is the method, the encoded URL and the encoded joined pairs, separated
		// by '&'.
		String base = method + "&" + URLEncoder.encode(url, "UTF-8") + "&"
				+ URLEncoder.encode(String.join("&", pairs), "UTF-8");
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is '&' followed by the token secret.
		mac.init(new SecretKeySpec(("&" + tokenSecret).getBytes("UTF-8"), "HmacSHA1"));
		assertEquals(Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP), signature);
	}

	@Test
	public void tencentOauthTakesThePinAndSignsEveryRequest() throws Exception {
		try (LocalHttps server = new LocalHttps()) {
			WeiboTencent tencent = new WeiboTencent(account(4, null, null));
			// Set before getAuthorizeURL, which fetches the request token from the server and puts
			// it into the URL.
			server.answer = "oauth_token=RT&oauth_token_secret=RS";
			assertEquals("https://open.t.qq.com/cgi-bin/authorize?oauth_token=RT", tencent.getAuthorizeURL());
			String request = server.requests.get(0);
			// No callback was set, so the literal null is sent.
			assertTrue(request, request.startsWith("GET /cgi-bin/request_token?") && request.contains("oauth_callback=null"));
			// No token secret exists yet at this step.
			assertSigned(request, "https://open.t.qq.com/cgi-bin/request_token", "");

			// No six-digit PIN under "v": nothing is asked.
			assertFalse(tencent.getAccessToken("http://x/?v=12345&w=123456"));
			server.answer = "oauth_token=AT&oauth_token_secret=AS&name=bob";
			// 654321 is six digits under v, among other pairs, so the access token is requested.
			assertTrue(tencent.getAccessToken("http://x/?a=1&v=654321"));
			request = server.requests.get(1);
			assertTrue(request, request.startsWith("GET /cgi-bin/access_token?") && request.contains("oauth_verifier=654321")
					&& request.contains("oauth_token=RT") && !request.contains("oauth_callback"));
			assertSigned(request, "https://open.t.qq.com/cgi-bin/access_token", "RS");
			// The answer's name pair becomes the user id.
			assertEquals("bob", tencent.getUserId());

			server.answer = "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\"}";
			tencent.post("你好 world", null);
			request = server.requests.get(2);
			assertTrue(request, request.startsWith("POST /api/t/add?") && request.contains("oauth_token=AT")
					&& request.contains("content=%E4%BD%A0%E5%A5%BD%20world"));
			assertTrue(request.endsWith("\nformat=json&content=%E4%BD%A0%E5%A5%BD+world&clientip="
					+ com.soltabex.share.util.NetWrapper.getLocalIpAddress()));
			assertSigned(request, "https://open.t.qq.com/api/t/add", "AS");
		}
	}

	@Test
	public void qqZoneAuthorisesWithItsStateAndReadsTheOpenId() throws Exception {
		WeiboData data = account(6, null, null);
		// Type 6 makes createWeibo return a QQZone.
		QQZone zone = (QQZone) Weibo.createWeibo(data);
		String url = zone.getAuthorizeURL();
		String prefix = "https://openmobile.qq.com/oauth2.0/m_authorize?which=ConfirmPage&response_type=token"
				+ "&client_id=" + Constant.QQ_APP_ID + "&redirect_uri=http%3A%2F%2Fopen.z.qq.com%2Fmoc2%2Fsuccess.jsp&scope=all&state=";
		assertTrue(url, url.startsWith(prefix) && url.endsWith("&display=mobile"));
		// The state lies between the fixed prefix and &display, and the redirect must echo it.
		String state = url.substring(prefix.length(), url.indexOf("&display"));

		try (LocalHttps server = new LocalHttps()) {
			String request;
			// A redirect with another state, or with browser_error, is refused before any request.
			assertFalse(zone.getAccessToken(QQZone.REDIRECT + "?#access_token=AT&state=other"));
			assertFalse(zone.getAccessToken(QQZone.REDIRECT + "?#access_token=AT&state=" + state + "&browser_error=1"));
			assertTrue(server.requests.isEmpty());

			// The open-id endpoint answers wrapped in callback( ... ), and the client reads openid
			// from inside it.
			server.answer = "callback( {\"client_id\":\"1\",\"openid\":\"OID\"} );";
			assertTrue(zone.getAccessToken(QQZone.REDIRECT + "?#access_token=AT&state=" + state));
			assertEquals("GET /oauth2.0/me?access_token=AT&format=json\n", server.requests.get(0));
			// The access token lands in the token field and the open id in the refresh-token
			// field.
			assertEquals("AT OID", data.getToken() + " " + data.getRefreshToken());
			assertTrue(zone.hasAccessToken());

			server.answer = "{\"ret\":0,\"msg\":\"ok\"}";
			zone.share("t", "http://u", "c", "s", "http://f");
			request = server.requests.get(1);
			// The form body begins with the token, the app id and the open id.
			assertTrue(request, request.startsWith("POST /share/add_share\naccess_token=AT&oauth_consumer_key="
					+ Constant.QQ_APP_ID + "&openid=OID&"));

			// A nonzero ret makes share throw its msg.
			server.answer = "{\"ret\":100030,\"msg\":\"no rights\"}";
			try {
				zone.share("t", "http://u", "c", "s", "http://f");
				fail();
			} catch (Exception e) {
				assertEquals("no rights", e.getMessage());
			}
		}
	}

	@Test
	public void oauthKeyReadsItsPairs() {
		// x has no '=' and is skipped; the empty oauth_callback reads as null.
		OauthKey key = new OauthKey().parseStringToOauthKey(
				"oauth_token=a&oauth_token_secret=b&x&oauth_verifier=c&oauth_callback=&oauth_consumer_key=k");
		assertEquals("a b c null", key.getTokenKey() + " " + key.getTokenSecrect() + " " + key.getVerify() + " " + key.getCallbackUrl());
		assertNull(new OauthKey().parseStringToOauthKey(""));
		// toString writes the pairs back in a form that parse reads again.
		assertEquals("c", new OauthKey().parseStringToOauthKey(key.toString()).getVerify());
	}

	@Test
	public void parametersAreFormEncodedAndFilesGoMultipart() throws Exception {
		PostParameter[] pp = { new PostParameter("status", "你好 a&b"), new PostParameter("access_token", "t") };
		// Form encoding in UTF-8: a space becomes + and & becomes %26.
		assertEquals("status=%E4%BD%A0%E5%A5%BD+a%26b&access_token=t", Weibo.encodeParameters(pp));

		// The first parameter's value is changed in place for the multipart body.
		pp[0].mValue = "hi";
		MultipartEntity entity = new MultipartEntity(new ByteArrayInputStream("PNG".getBytes()), pp);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		String b = "--------------et567z", part = "\r\nContent-Disposition: form-data;";
		assertEquals("--" + b + part + " name=\"status\"\r\n\r\nhi\r\n--" + b + part + " name=\"access_token\"\r\n\r\nt\r\n"
				+ "--" + b + part + "name=\"pic\";filename=\"WaCai\"\r\nContent-Type: image/*\r\n\r\nPNG\r\n--" + b + "--\r\n",
				out.toString("UTF-8"));
		// getContentLength must match the bytes actually written.
		assertEquals(out.size(), entity.getContentLength());
		// A stream whose available() tells less than it holds.
		entity = new MultipartEntity(new SequenceInputStream(new ByteArrayInputStream("P".getBytes()),
				new ByteArrayInputStream("NG".getBytes())), pp);
		out.reset();
		entity.writeTo(out);
		// SequenceInputStream.available reports only its current stream, 1 of the 3 bytes here, so
		// the length must not come from available.
		assertEquals(out.size(), entity.getContentLength());
		assertEquals("Multipart/form-data; boundary=" + b, entity.getContentType().getValue());
	}
}
