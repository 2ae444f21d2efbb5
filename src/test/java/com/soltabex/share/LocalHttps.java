/*
 * Serves HTTPS on the loopback address and points the JVM's default proxy and default TLS socket
 * factory at it, so client code that calls remote hosts reaches this server instead. A tunnel
 * socket answers each proxy CONNECT with 200 and then copies bytes both ways between the caller
 * and the HttpsServer, so TLS runs end to end with the key store's certificate, which the same
 * SSLContext also trusts. The constructor changes process-wide defaults and close puts back the
 * ones captured at construction, so an instance opened while another is open would capture, and
 * later restore, the first one's settings.
 */
package com.soltabex.share;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A local HTTPS server in place of the weibo hosts while a test runs: the proxy setting points at
 * a tunnel on this machine that leads to it, and its certificate is trusted, so nothing leaves the
 * machine. It notes each request as "METHOD path?query", a newline and the body, and answers 200
 * with {@link #answer}.
 */
public class LocalHttps implements Closeable {
	/**
	 * PKCS12 (password changeit) made with keytool: an EC key, self-signed for api.weibo.com,
	 * upload.api.weibo.com, open.t.qq.com and graph.qq.com.
	 */
	private static final String KEY_STORE = ""
			+ "MIIEPgIBAzCCA+gGCSqGSIb3DQEHAaCCA9kEggPVMIID0TCCASgGCSqGSIb3DQEHAaCCARkEggEVMIIBETCCAQ0GCyqGSIb3"
			+ "DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQ58aQTRWH8kG2i6+FRALUxg6YvoQICJxACASAw"
			+ "DAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEBkduffzO7IjC/fen+ifCwEEUMB6v6PN6O1wHLfmnOeC0HOGCDsWIuQRoVlD"
			+ "uL7D1FMje6ocjAQ7x17+Z79qNIoK0jYnQDvfukRYNBB1XFsNpraVQ8dXeYdLU33OdWGxSOGCMT4wGQYJKoZIhvcNAQkUMQwe"
			+ "CgB3AGUAaQBiAG8wIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzQ2NTE4Nzc1MzCCAqEGCSqGSIb3DQEHBqCCApIwggKOAgEA"
			+ "MIIChwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBT4DNu9EA8h70GVwn46IHbGuQs+TAICJxAC"
			+ "ASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEPFf0yZuph0yPY/zJ6s1LUiAggIQ64zWZxosSQnXnsAbUBB5LapMTigP"
			+ "clmRnjG4XQnwhCxufUVZCSO1tXPjlUUQt9vC+npXv7oh7uNBMp5pk5KuH8aDkCE2LfWgoEHqcG3p/yumqvOPSYV1cZlLqSya"
			+ "6nnol4U2QR8+5AvdvOH5i/LroIlpeYNhubZs8eSDQv2i7S5DEmuf2mlsPMJjA6XzniTixLBVrNV0d70rN8uZvuwb/B1fTAPX"
			+ "AOZ4YSCZUMSHPM0HHtvIQhI0BaKrgCgSNWZ6WsBIMHMUJvxfWFUYtZLqOGP18e8+Ax3iaIBteVzZwrEm0nKA6y/aoEexpQwz"
			+ "a+V8wgr8mgAXOc9QSJBN37PrwL2YlbQ8N03QVHBGvnDiUDhepPZA738W6k1+sr6PocDGaBjxRc86tz9Gxl1D3MjGxHxugoM6"
			+ "FcjSMx6xyxbJie0N2QOpm3NC4b/5PT9ObUSF3qNPODcBoe/IQMBqTQEVOMfggKfId/HYQMUUO66UwjGCLU6KmXJaPuYNcYew"
			+ "5C/7562HwH8WRbsPumYPCd1SJr4XxP8c/ruott+wJKOjm4teerLOkjMMDzjOU3oOUcb2phct/n+cfriaN69p3vx8XuIS6hdZ"
			+ "AG0RHC2LrZMBWd1nea5ZTGtzvFz6d6aNnHZVkAae0HURJK/KxmcA/tuzncGOKRZQjyO5GpiGa+Cyrby2H8+7c3tm7gpQa5NL"
			+ "UM5yME0wMTANBglghkgBZQMEAgEFAAQgWBLxe9X5USPSKN2HPry4w4DFk/WWgBlTx4aTnwQeOvMEFOpBeJJhaxlG92hyHdUU"
			+ "dF4yFBZCAgInEA==";

	/**
	 * Written by the server's handler threads and read by the test thread, hence a copy-on-write
	 * list; entries come in arrival order.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Read afresh for each request on the server thread, so a test can change it between calls;
	 * volatile makes the change visible there.
	 */
	public volatile String answer = "{}";

	private final HttpsServer mServer;
	private final ServerSocket mTunnel;
	/**
	 * Field initialisers run before the constructor body replaces these defaults, so the originals
	 * are captured here for close to restore.
	 */
	private final ProxySelector mOldProxy = ProxySelector.getDefault();
	private final SSLSocketFactory mOldSsl = HttpsURLConnection.getDefaultSSLSocketFactory();

	public LocalHttps() throws Exception {
		char[] password = "changeit".toCharArray();
		// The one key store serves both sides: its key is the server's identity, and its
		// certificate is what clients using this context's socket factory trust.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEY_STORE)), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Port 0 picks a free port; a backlog of 0 lets the system choose one.
		mServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// The root context catches every path. The recorded URI keeps its raw query, and the body
		// is read fully before answering. An empty answer gives length 0, which this API treats as
		// a chunked body that close then ends with no bytes.
		mServer.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] out = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		mServer.start();

		// A plain TCP listener for the proxy setting; it never looks at the CONNECT target, so
		// every host is routed to the one local server.
		mTunnel = new ServerSocket(0, 50, loopback);
		daemon(() -> {
			while (!mTunnel.isClosed()) {
				try {
					Socket client = mTunnel.accept();
					InputStream in = client.getInputStream();
					// Skips the CONNECT request up to its empty line.
					for (int c, crlf = 0; crlf < 4 && (c = in.read()) >= 0;) {
						// Counts consecutive CR and LF bytes, and any other byte resets the count,
						// so four in a row is the blank line ending the headers. Reading one byte
						// at a time leaves the first TLS bytes after the headers in the stream for
						// the pipe.
						crlf = (c == '\r' || c == '\n') ? crlf + 1 : 0;
					}
					// The 200 tells the client the tunnel is open, so it starts its TLS handshake
					// over this socket.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes("UTF-8"));
					// A fresh connection to the HttpsServer for each tunnel; the tunnel copies
					// encrypted bytes and never decrypts them. A failure here is caught below, and
					// the loop goes on to the next accept.
					Socket server = new Socket(loopback, mServer.getAddress().getPort());
					InputStream back = server.getInputStream();
					// One daemon per direction; each closes its destination when its source ends.
					daemon(() -> pipe(in, server));
					daemon(() -> pipe(back, client));
				} catch (IOException e) {
					// closed
				}
			}
		});
		// ProxySelector.of sends the whole JVM's HTTP and HTTPS requests through the tunnel.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(loopback, mTunnel.getLocalPort())));
		// Connections made after this use the context that trusts the self-signed certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	/**
	 * Daemon threads do not keep the JVM alive if an accept loop or pipe is still blocked when the
	 * run ends.
	 */
	private static void daemon(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Closing the destination socket also closes its streams, so the reverse pipe reading from it
	 * fails and closes its own destination in turn.
	 */
	private static void pipe(InputStream in, Socket to) {
		try (Socket out = to) {
			in.transferTo(out.getOutputStream());
		} catch (IOException e) {
			// closed
		}
	}

	/**
	 * Restores the captured defaults first, then closes the tunnel, which makes the pending accept
	 * throw so the loop sees isClosed and ends; stop(0) shuts the server without waiting for open
	 * exchanges.
	 */
	@Override
	public void close() throws IOException {
		ProxySelector.setDefault(mOldProxy);
		HttpsURLConnection.setDefaultSSLSocketFactory(mOldSsl);
		mTunnel.close();
		mServer.stop(0);
	}
}
