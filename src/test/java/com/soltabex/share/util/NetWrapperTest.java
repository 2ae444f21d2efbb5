package com.soltabex.share.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NetWrapper against an HTTP server of the test's own on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWrapperTest {
	private HttpServer mServer;
	private URI mHost;

	@Before
	public void startServer() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/echo", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int c; (c = in.read()) >= 0;) {
				body.write(c);
			}
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8"))
					.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(201, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		mServer.createContext("/slow", exchange -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// ends the wait
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mServer.start();
		mHost = URI.create("http://127.0.0.1:" + mServer.getAddress().getPort());
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void sendsTheRequestToTheHostAndReturnsTheResponse() throws Exception {
		HttpResponse get = NetWrapper.setupNewHttpConnetion(mHost, new HttpGet("/echo?a=1&b=%E4%BD%A0"), 5000);
		assertEquals(201, get.getStatusLine().getStatusCode());
		assertEquals("GET /echo?a=1&b=%E4%BD%A0 null ", EntityUtils.toString(get.getEntity()));

		HttpPost post = new HttpPost("/echo");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		post.setEntity(new StringEntity("status=你好", "UTF-8"));
		HttpResponse answer = NetWrapper.setupNewHttpConnetion(mHost, post, 5000);
		assertEquals("POST /echo application/x-www-form-urlencoded status=你好", EntityUtils.toString(answer.getEntity()));
		assertEquals("text/plain; charset=UTF-8", answer.getFirstHeader("Content-Type").getValue());

		try {
			NetWrapper.setupNewHttpConnetion(mHost, new HttpGet("/slow"), 200);
			fail();
		} catch (SocketTimeoutException e) {
			// the read timed out
		}
	}

	@Test
	public void localIpAddressIsAnIpv4Address() {
		assertTrue(NetWrapper.getLocalIpAddress().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
	}
}
