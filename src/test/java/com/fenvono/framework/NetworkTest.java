/*
 * Tests run a plain HTTP server and an HTTPS server on loopback ports chosen by the system, both
 * using one handler. They check that the engine's request, upload and download calls report back
 * as recorded native callbacks. startServers makes a key with the JDK's keytool and uses it as
 * both key and trust material. It installs the resulting SSL context as the HttpsURLConnection
 * default, so the engine's HTTPS requests accept the test server. The servers are static, started
 * once before all tests and stopped after them. Each test compares the callbacks recorded up to
 * the named finishing call.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
	static HttpServer http_;
	static HttpsServer https_;

	/**
	 * /text answers "hello" as text, /binary four bytes, /echo the request's method and body as
	 * text, anything else 404.
	 */
	static final HttpHandler HANDLER = (HttpExchange exchange) -> {
		String path = exchange.getRequestURI().getPath();
		// The body is read before the reply is built, so /echo can return it.
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] reply = new byte[0];
		int status = 200;
		if(path.equals("/text"))
			reply = "hello".getBytes(StandardCharsets.UTF_8);
		else if(path.equals("/binary"))
			reply = new byte[] { 1, 2, 3, 4 };
		else if(path.equals("/echo"))
			reply = (exchange.getRequestMethod() + " " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		else
			status = 404;
		exchange.getResponseHeaders().set("Content-Type", path.equals("/binary") ? "application/octet-stream" : "text/plain");
		// For com.sun.net.httpserver, a length of -1 means no body and 0 would mean chunked. So
		// 404 replies and empty replies send no body.
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(reply);
		}
	};

	@BeforeClass
	public static void startServers() throws Exception
	{
		// A key for 127.0.0.1 that the test makes, which the default SSL settings then trust.
		File keyStoreFile = new File(Files.createTempDirectory("network").toFile(), "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "1",
				"-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "password").inheritIO().start();
		// A nonzero exit means the key store was not written, so the test stops here.
		assertEquals(0, keytool.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStoreFile))
		{
			keyStore.load(in, "password".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "password".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The trust store is the same key store, so the server's self-signed certificate is
		// trusted by clients using this context.
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		// This default is JVM-wide and applies to every HttpsURLConnection opened afterwards, the
		// engine's included.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		// Port 0 asks the system for a free port; a backlog of 0 uses the system default. http()
		// and https() read the real port back.
		http_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http_.createContext("/", HANDLER);
		http_.start();
		https_ = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https_.setHttpsConfigurator(new HttpsConfigurator(context));
		https_.createContext("/", HANDLER);
		https_.start();
	}

	@AfterClass
	public static void stopServers()
	{
		http_.stop(0);
		https_.stop(0);
	}

	static String http(String path)
	{
		return "http://127.0.0.1:" + http_.getAddress().getPort() + path;
	}

	static String https(String path)
	{
		return "https://127.0.0.1:" + https_.getAddress().getPort() + path;
	}

	@Test
	public void serverRequestsReachTheEngine()
	{
		MassGLSurfaceView view = Engine.start().glView;
		view.androidServerHttpsConnection(7, "GET", http("/text"), "");
		assertEquals("[nativeReceiveServerData(7, hello), nativeReceiveServerConnectionFinish(7)]",
				Engine.callsUntil("nativeReceiveServerConnectionFinish").toString());

		// /echo replies with the method, a space and the body, so the engine should receive "POST
		// a=1&b=2".
		view.androidServerHttpsConnection(8, "POST", https("/echo"), "a=1&b=2");
		assertEquals("[nativeReceiveServerData(8, POST a=1&b=2), nativeReceiveServerConnectionFinish(8)]",
				Engine.callsUntil("nativeReceiveServerConnectionFinish").toString());
	}

	@Test
	public void uploadSendsAMultipartBody()
	{
		MassGLSurfaceView view = Engine.start().glView;
		view.androidServerHttpsConnectionWithData(9, "POST", https("/echo"), "a=1", "save", "DATA".getBytes(StandardCharsets.UTF_8), 4);
		String data = Engine.callsUntil("nativeReceiveServerConnectionFinish").get(0);
		// The echo starts with "POST " and then the multipart body. That body opens with CRLF
		// before the first boundary. The field a=1 becomes a form-data part named a holding 1,
		// followed by a file part named and called "save".
		assertTrue(data, data.startsWith("nativeReceiveServerData(9, POST \r\n--0194784892923\r\n"
				+ "Content-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--0194784892923\r\n"
				+ "Content-Disposition: form-data; name=\"save\"; filename=\"save\"\r\n"));
		// The file part carries the four bytes "DATA", followed by the closing boundary.
		assertTrue(data, data.endsWith("\r\n\r\nDATA\r\n--0194784892923--)"));
	}

	@Test
	public void downloadWritesTheFileIntoTheDataFolder() throws Exception
	{
		MassGLSurfaceView view = Engine.start().glView;
		view.androidStartFileDownload(http("/binary"), "level.mp");
		assertEquals("[nativeReceiveFileDownloadState(4)]", Engine.callsUntil("nativeReceiveFileDownloadState").toString());
		// The download lands under MassAndroidActivity.assetsDirectory with the given name, and
		// state 4 is reported.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(new File(MassAndroidActivity.assetsDirectory + "level.mp").toPath()));
	}

	@Test
	public void failuresAndBinaryReplies()
	{
		MassGLSurfaceView view = Engine.start().glView;
		view.androidServerHttpsConnection(10, "GET", https("/missing"), "");
		// The handler answers /missing with 404. The engine is expected to report error -10 with
		// that message, and the finish call still follows.
		assertEquals("[nativeReceiveServerError(10, -10, NO NETWORK CONNECTION), nativeReceiveServerConnectionFinish(10)]",
				Engine.callsUntil("nativeReceiveServerConnectionFinish").toString());

		view.androidServerHttpsConnection(11, "GET", http("/binary"), "");
		// /binary is served as application/octet-stream, so its 4 bytes arrive through the
		// binary-data callback rather than as text.
		assertEquals("[nativeReceiveServerBinaryData(11, 4 bytes, 4), nativeReceiveServerConnectionFinish(11)]",
				Engine.callsUntil("nativeReceiveServerConnectionFinish").toString());

		view.androidStartFileDownload(http("/missing"), "missing.mp");
		// A failed download reports state -1.
		assertEquals("[nativeReceiveFileDownloadState(-1)]", Engine.callsUntil("nativeReceiveFileDownloadState").toString());
	}
}
