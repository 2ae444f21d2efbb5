package com.soltabex.share.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * The network access of the weibo clients.
 */
public class NetWrapper {

	/**
	 * Sends the request (its target taken relative to host) on a new connection and returns the
	 * whole response. timeout (ms) bounds connecting and each read. The system's proxy settings
	 * apply. The request goes through HttpURLConnection, as the platform's own Apache HTTP
	 * classes do not work with the httpclient library.
	 */
	public static HttpResponse setupNewHttpConnetion(URI host, HttpRequest request, int timeout) throws Exception {
		URI target = host.resolve(request.getRequestLine().getUri());
		HttpURLConnection connection = (HttpURLConnection) target.toURL().openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod(request.getRequestLine().getMethod());
			for (Header header : request.getAllHeaders()) {
				connection.setRequestProperty(header.getName(), header.getValue());
			}
			HttpEntity body = request instanceof HttpEntityEnclosingRequest
					? ((HttpEntityEnclosingRequest) request).getEntity() : null;
			if (body != null) {
				if (body.getContentType() != null && !request.containsHeader("Content-Type")) {
					connection.setRequestProperty("Content-Type", body.getContentType().getValue());
				}
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				body.writeTo(out);
				out.close();
			}

			int status = connection.getResponseCode();
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
					connection.getResponseMessage());
			for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						response.addHeader(field.getKey(), value);
					}
				}
			}
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					content.write(buffer, 0, n);
				}
				in.close();
			}
			ByteArrayEntity entity = new ByteArrayEntity(content.toByteArray());
			entity.setContentType(connection.getContentType());
			response.setEntity(entity);
			return response;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * This device's IPv4 address on its network; its loopback address when it has no other, null
	 * without any.
	 */
	public static String getLocalIpAddress() {
		String loopback = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!(address instanceof Inet4Address)) {
						continue;
					}
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
					loopback = address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loopback;
	}
}
