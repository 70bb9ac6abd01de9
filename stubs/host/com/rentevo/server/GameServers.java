package com.rentevo.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the game's servers (not to be had), the host's part: one HTTPS server on
 * 127.0.0.1, on a port the system picks, with a key made at start (for 127.0.0.1) that this
 * process's HTTPS clients are made to trust. Each server's routes come from a file of its own
 * (PushServer, BannerServer, GiftServer, ...), keyed by the host and path that the game names;
 * start() sets the setting rentevo.server, which AppConfig.serverUrl reads, to this server. It reads
 * HTTP/1.1 itself, as a web server does, so that a request line that a device's client would have
 * escaped (the gift wall's k=a|b) still reaches its route; one request a connection.
 */
public final class GameServers {

	/** One request: its method, path below the host (e.g. "push.example/api/c_register.php"), query and body. */
	public static final class Request {
		public final String method, path, query;
		public final byte[] body;

		Request(String method, String path, String query, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** The query's parameters, then the form body's. */
		public Map<String, String> params() throws Exception {
			Map<String, String> params = form(query);
			params.putAll(form(new String(body, "UTF-8")));
			return params;
		}
	}

	/** One route: the body of a 200 answer to a request (its body given apart too), or null for 404. */
	public interface Route {
		byte[] answer(Request request, byte[] body) throws Exception;
	}

	private static final Map<String, Route> routes = new ConcurrentHashMap<>();
	private static SSLServerSocket server;

	/** Starts the server once a process (again: sets the setting only); returns its address. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			server = (SSLServerSocket) trustedContext().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			ExecutorService connections = Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "game-server");
				thread.setDaemon(true);
				return thread;
			});
			connections.execute(() -> {
				while (true) {
					try {
						Socket socket = server.accept();
						connections.execute(() -> serve(socket));
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			});
			PushServer.register();
			FileServer.register();
			BannerServer.register();
			GiftServer.register();
			PurchaseServer.register();
			TermsServer.register();
			CheckerServer.register();
		}
		System.setProperty("rentevo.server", address());
		return address();
	}

	public static String address() {
		return "https://127.0.0.1:" + server.getLocalPort();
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

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] line = readLine(in).split(" ");
			int length = 0;
			for (String header; !(header = readLine(in)).isEmpty();) {
				if (header.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			byte[] body = in.readNBytes(length);
			String target = line[1].substring(1);
			int q = target.indexOf('?');
			String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
			Route route = routes.get(path);
			for (int slash = path.lastIndexOf('/'); route == null && slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
				route = routes.get(path.substring(0, slash + 1));
			}
			byte[] answer;
			String status = "200 OK";
			try {
				answer = route == null ? null : route.answer(new Request(line[0], path, q < 0 ? null : target.substring(q + 1), body), body);
				if (answer == null) {
					status = "404 Not Found";
				}
			} catch (Exception e) {
				e.printStackTrace();
				answer = null;
				status = "500 Internal Server Error";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + (answer == null ? 0 : answer.length) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			if (answer != null) {
				out.write(answer);
			}
			s.getOutputStream().write(out.toByteArray());
			s.getOutputStream().flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws Exception {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c == -1) {
				throw new java.io.EOFException();
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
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
		String output = new String(keytool.getInputStream().readAllBytes());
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
