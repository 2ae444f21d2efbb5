package com.soltabex.share.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * NetWrapper against an HTTP server of the test's own on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWrapperTest {

	@Test
	public void sendsTheRequestToTheHostAndReturnsTheResponse() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(201, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		try {
			URI host = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
			HttpResponse get = NetWrapper.setupNewHttpConnetion(host, new HttpGet("/echo?a=1&b=%E4%BD%A0"), 5000);
			assertEquals(201, get.getStatusLine().getStatusCode());
			assertEquals("GET /echo?a=1&b=%E4%BD%A0 null ", EntityUtils.toString(get.getEntity()));

			HttpPost post = new HttpPost("/echo");
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			post.setEntity(new StringEntity("status=你好", "UTF-8"));
			HttpResponse answer = NetWrapper.setupNewHttpConnetion(host, post, 5000);
			assertEquals("POST /echo application/x-www-form-urlencoded status=你好", EntityUtils.toString(answer.getEntity()));
			assertEquals("text/plain; charset=UTF-8", answer.getFirstHeader("Content-Type").getValue());
		} finally {
			server.stop(0);
		}
	}
}
