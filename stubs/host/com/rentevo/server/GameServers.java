package com.rentevo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the game's servers (not to be had), the host's part: one HTTPS server on
 * 127.0.0.1, on a port the system picks, with a key made at start (for 127.0.0.1) that this
 * process's HTTPS clients are made to trust. Each server's routes come from a file of its own
 * (PushServer, BannerServer, GiftServer, ...), keyed by the host and path that the game names;
 * start() sets the setting rentevo.server, which AppConfig.serverUrl reads, to this server.
 */
public final class GameServers {

	/** One route: the body of a 200 answer to a request, or null for 404. */
	public interface Route {
		byte[] answer(HttpExchange exchange, byte[] body) throws Exception;
	}

	private static final Map<String, Route> routes = new ConcurrentHashMap<>();
	private static HttpsServer server;

	/** Starts the server once a process (again: sets the setting only); returns its address. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			SSLContext context = trustedContext();
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(context));
			server.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "game-server");
				thread.setDaemon(true);
				return thread;
			}));
			server.createContext("/", GameServers::handle);
			server.start();
			PushServer.register();
		}
		System.setProperty("rentevo.server", address());
		return address();
	}

	public static String address() {
		return "https://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Serves host/path, e.g. "push.example/api/c_register.php"; a key ending in / serves all below it. */
	public static void route(String hostPath, Route route) {
		routes.put(hostPath, route);
	}

	/** Form or query text as a map. */
	public static Map<String, String> form(String text) throws Exception {
		Map<String, String> map = new HashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Route route = routes.get(path);
			for (int slash = path.lastIndexOf('/'); route == null && slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
				route = routes.get(path.substring(0, slash + 1));
			}
			byte[] answer = route == null ? null : route.answer(exchange, read(exchange.getRequestBody()));
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
			if (answer != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Makes a key and certificate for 127.0.0.1 with the JDK's keytool, and has every HTTPS client
	 * of this process (HttpsURLConnection, and those that build their own default context) trust
	 * it besides the JDK's own authorities; returns the server's context.
	 */
	private static SSLContext trustedContext() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("game-server").toFile();
		File keys = new File(dir, "server.p12");
		char[] password = "stand-in".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-keysize", "2048", "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "30",
				"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "stand-in", "-keypass", "stand-in")
				.redirectErrorStream(true).start();
		String output = new String(read(keytool.getInputStream()));
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool: " + output);
		}
		KeyStore serverKeys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			serverKeys.load(in, password);
		}

		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
			jdk.load(in, null);
		}
		for (String alias : java.util.Collections.list(jdk.aliases())) {
			trusted.setCertificateEntry(alias, jdk.getCertificate(alias));
		}
		trusted.setCertificateEntry("rentevo-game-server", serverKeys.getCertificate("server"));
		File trustFile = new File(dir, "trusted.p12");
		try (OutputStream out = new FileOutputStream(trustFile)) {
			trusted.store(out, password);
		}
		System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");

		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, trust.getTrustManagers(), null);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(serverKeys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}
}
