// Stand-in for the platform library's servers (provision, sign-in, purchase, promotion, social, push, analytics:
// not to be had): a plain HTTP server on 127.0.0.1 that reads each call in the encoding of its protocol group and
// answers in the shape that the group's ProtocolResponse reads. The system property hive.server.url points the
// library at it. Each area registers its routes from a file of its own, listed in AREAS.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;

public class PlatformServer {

	/** The areas whose routes every server answers; each adds its own line. */
	static final List<Consumer<PlatformServer>> AREAS = List.of(
			ProvisionRoutes::register,
			AnalyticsRoutes::register,
			SocialRoutes::register,
			PushRoutes::register,
			ReferrerRoutes::register,
			IapRoutes::register,
			IapV2Routes::register,
			AuthRoutes::register,
			PromotionRoutes::register);

	/** How a protocol group packs its body: see the group's base class in com/prilerex/hiveprotocol. */
	public enum Codec {
		/** JSON as it is. */
		PLAIN,
		/** AES-128 of the JSON under TIMESTAMP's key, SIGNATURE its SHA-256 (provision, authv4, membership, profileapi). */
		SIGNED,
		/** AES-128 of the JSON under REQ-TIMESTAMP's key, REQ-AUTHKEY its MD5 (activeuser). */
		ACTIVE_USER,
		/** gzip of the JSON (analytics). */
		GZIP,
		/** A body that is not JSON (the social server's guest calls, RSA-encrypted), handed on as {"raw": text}; JSON answers. */
		RAW
	}

	/** Answers one call: its body as JSON in, the reply's JSON out; null answers HTTP 500. */
	public interface Route {
		JSONObject answer(JSONObject body) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Codec> codecs = new HashMap<>();
	private final Map<String, List<JSONObject>> received = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	public PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		AREAS.forEach(area -> area.accept(this));
		server.start();
	}

	/** http://127.0.0.1:port, the value for hive.server.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** host:port, as a mirror table names a server. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Answers [path] (as UrlManager names it, without the server's address) with [route]. */
	public void route(String path, Codec codec, Route route) {
		routes.put(path, route);
		codecs.put(path, codec);
	}

	/** Answers a GET of [path] with [data] as it is (a picture of a page, say). */
	public void file(String path, byte[] data) {
		files.put(path, data);
	}

	/** The bodies of the calls made to [path], oldest first. */
	public synchronized List<JSONObject> received(String path) {
		return new ArrayList<>(received.getOrDefault(path, List.of()));
	}

	private synchronized void keep(String path, JSONObject body) {
		received.computeIfAbsent(path, key -> new ArrayList<>()).add(body);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 500;
		byte[] reply = new byte[0];
		try {
			Route route = routes.get(path);
			if (files.containsKey(path)) {
				status = 200;
				reply = files.get(path);
			} else if (route == null) {
				status = 404;
			} else {
				Codec codec = codecs.get(path);
				JSONObject request = new JSONObject(decode(codec, exchange, body));
				String authorization = exchange.getRequestHeaders().getFirst("Authorization");
				if (authorization != null) request.put("_authorization", authorization);
				keep(path, request);
				JSONObject answer = route.answer(request);
				if (answer != null) {
					// "_headers" of an answer are its reply's headers (the sign-in's Authorization).
					JSONObject headers = (JSONObject) answer.remove("_headers");
					if (headers != null) for (String name : headers.keySet()) exchange.getResponseHeaders().set(name, headers.getString(name));
					status = 200;
					reply = encode(codec, exchange, answer.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static String decode(Codec codec, HttpExchange exchange, byte[] body) throws Exception {
		switch (codec) {
			case SIGNED:
				return new String(aes(Cipher.DECRYPT_MODE, key("SHA-256", exchange.getRequestHeaders().getFirst("TIMESTAMP")),
						Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
			case ACTIVE_USER:
				return new String(aes(Cipher.DECRYPT_MODE, key("MD5", exchange.getRequestHeaders().getFirst("REQ-TIMESTAMP")),
						Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
			case GZIP:
				return new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8);
			case RAW:
				return new JSONObject().put("raw", new String(body, StandardCharsets.UTF_8)).toString();
			default:
				return new String(body, StandardCharsets.UTF_8);
		}
	}

	private static byte[] encode(Codec codec, HttpExchange exchange, String json) throws Exception {
		byte[] plain = json.getBytes(StandardCharsets.UTF_8);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		switch (codec) {
			case SIGNED:
				exchange.getResponseHeaders().set("TIMESTAMP", timestamp);
				exchange.getResponseHeaders().set("SIGNATURE", hex("SHA-256", plain));
				return Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, key("SHA-256", timestamp), plain));
			case ACTIVE_USER:
				exchange.getResponseHeaders().set("REQ-TIMESTAMP", timestamp);
				exchange.getResponseHeaders().set("REQ-AUTHKEY", hex("MD5", plain));
				return Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, key("MD5", timestamp), plain));
			default:
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				return plain;
		}
	}

	/** The AES key of a timestamp: the first 16 hex digits of its hash. */
	private static byte[] key(String hash, String timestamp) throws Exception {
		return hex(hash, timestamp.getBytes(StandardCharsets.UTF_8)).substring(0, 16).getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return cipher.doFinal(data);
	}

	static String hex(String hash, byte[] data) throws Exception {
		StringBuilder text = new StringBuilder();
		for (byte b : MessageDigest.getInstance(hash).digest(data)) text.append(String.format("%02x", b));
		return text.toString();
	}
}
