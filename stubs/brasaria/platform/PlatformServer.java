/*
 * Stand-in for the game platform's server (login check and order creation), which can't be had
 * here: a small HTTP server on this machine's loopback. The app reaches it through the manifest's
 * brasaria_server meta-data. Both calls take a form POST and answer JSON with code 0, or a non-zero
 * code and a msg when refused.
 */
package brasaria.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
	private final HttpServer mServer;
	private final AtomicLong mOrders = new AtomicLong();

	public PlatformServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				try {
					answer(exchange, "/login".equals(exchange.getHttpContext().getPath()) ? login(form) : order(form));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		};
		mServer.createContext("/login", handler);
		mServer.createContext("/order", handler);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** A token and the user data {id, userName} for the channel account; empty uid or session is refused. */
	private JSONObject login(Map<String, String> form) throws JSONException {
		String platformId = form.get("platformId");
		String uid = form.get("uid");
		String session = form.get("session");
		if (uid == null || uid.isEmpty() || session == null || session.isEmpty()) {
			return refused(1, "uid and session required");
		}
		JSONObject user = new JSONObject();
		user.put("id", platformId + "_" + uid);
		user.put("userName", "player" + uid);
		return new JSONObject().put("code", 0).put("token", UUID.randomUUID().toString()).put("userData", user);
	}

	/** A new order id (ssid) and pbid; a price (cents) that is not a positive number is refused. */
	private JSONObject order(Map<String, String> form) throws JSONException {
		long price;
		try {
			price = Long.parseLong(form.get("price"));
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (price <= 0) {
			return refused(2, "price must be positive");
		}
		long n = mOrders.incrementAndGet();
		return new JSONObject().put("code", 0).put("ssid", "SS" + System.currentTimeMillis() + n).put("pbid", "PB" + n);
	}

	private static JSONObject refused(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
		byte[] bytes = json.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
