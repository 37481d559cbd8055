// Stand-in for the app's backend server, which can't be had: the HTTP side. Every reply is HTTP
// 200; API replies are JSON, errors {"status":code,"msg":text,"reason":text}. Address: the system
// property canes.server ("host:port", default 127.0.0.1:8765).
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static BackendServer running;

	private final String address;
	private final BackendState state;
	private final HttpServer http;
	private final Map<String, Function<Params, JsonElement>> routes = new HashMap<>();
	private final CatalogueApi catalogue;
	private final byte[] placeholder = BackendState.resource("placeholder.png");

	private BackendServer(String address) throws IOException {
		this.address = address;
		state = new BackendState("http://" + address + "/");
		catalogue = new CatalogueApi(state);
		catalogue.register(routes);
		new AccountApi(state).register(routes);
		new WorkerApi(state).register(routes);
		new OrderApi(state).register(routes);
		new PayApi(state).register(routes);
		new MessageApi(state).register(routes);
		int colon = address.lastIndexOf(':');
		http = HttpServer.create(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 0);
		http.createContext("/", this::handle);
	}

	/** The address setting: "host:port". */
	private static String address() {
		return System.getProperty("canes.server", "127.0.0.1:8765");
	}

	/** Starts the server once on the setting's address; later calls return the same one. */
	public static synchronized BackendServer startInProcess() {
		if (running == null) {
			try {
				final BackendServer server = new BackendServer(address());
				// Started from a daemon thread, so the server's own thread is a daemon too and never
				// keeps the host (a test run, the start command) alive.
				Thread starter = new Thread(server.http::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				running = server;
				BackendState.log("in process on http://" + server.address + "/");
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException("backend stand-in could not start on " + address(), e);
			}
		}
		return running;
	}

	/** The stored data and the calls of the parties outside the app. */
	public BackendState state() {
		return state;
	}

	/** "http://host:port/" */
	public String url() {
		return "http://" + address + "/";
	}

	public void stop() {
		http.stop(0);
		synchronized (BackendServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(address());
		server.http.start();
		BackendState.log("listening on http://" + server.address + "/ (pictures under /pic/)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("pic/")) {
				byte[] img;
				synchronized (state) {
					img = state.uploads.get(path.substring(4));
				}
				send(ex, "image/png", img != null ? img : placeholder);
				return;
			}
			Params p = parse(ex, path, body);
			String text, type = "application/json;charset=UTF-8";
			synchronized (state) {
				if (p.name.equals("api_alipay_asynchronous_notify")) {
					text = state.alipayNotify(p.str("out_trade_no"), p.str("trade_status")) ? "success" : "fail";
					type = "text/plain;charset=UTF-8";
				} else if (p.name.equals("clean_share_order") || p.name.startsWith("page/")) {
					text = p.name.startsWith("page/") ? catalogue.page(p.name.substring(5), p) : catalogue.sharePage(p);
					type = "text/html;charset=UTF-8";
				} else {
					text = call(p).toString();
				}
			}
			send(ex, type, text.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JsonElement call(Params p) {
		try {
			Function<Params, JsonElement> route = routes.get(p.name);
			if (route == null) {
				throw BackendState.fail(404, "未知接口：" + p.name);
			}
			return route.apply(p);
		} catch (BackendState.ApiError e) {
			BackendState.log(p.name + " failed: " + e.getMessage());
			return error(e.status, e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return error(400, "请求无法处理：" + e);
		}
	}

	private static JsonObject error(int status, String msg) {
		JsonObject r = BackendState.ok(msg);
		r.addProperty("status", status);
		return r;
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Query and form fields, or multipart parts; the field "json" (else the first field holding a
	 * JSON object) gives the base keys and every other field is merged in. A GET may also carry the
	 * JSON right after the name.
	 */
	private static Params parse(HttpExchange ex, String path, byte[] body) {
		Params p = new Params();
		List<String[]> fields = new ArrayList<>();
		form(ex.getRequestURI().getRawQuery(), fields);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			multipart(body, boundary.group(1), fields, p);
		} else {
			form(new String(body, StandardCharsets.UTF_8), fields);
		}
		int brace = path.indexOf('{');
		if (brace >= 0) {
			fields.add(0, new String[] { "json", path.substring(brace) });
			path = path.substring(0, brace);
		}
		p.name = path;
		String[] json = null;
		for (String[] f : fields) {
			json = json == null && f[0].equals("json") ? f : json;
		}
		for (String[] f : fields) {
			json = json == null && f[1].trim().startsWith("{") ? f : json;
		}
		if (json != null) {
			p.mergeJson(json[1]);
		}
		for (String[] f : fields) {
			if (f != json) {
				p.put(f[0], f[1]);
			}
		}
		return p;
	}

	private static void form(String text, List<String[]> fields) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.add(new String[] { URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8) });
		}
	}

	/** Text parts become fields; parts with a filename go to p.files. */
	private static void multipart(byte[] body, String boundary, List<String[]> fields, Params p) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
			int head = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find()) {
				byte[] content = Arrays.copyOfRange(body, start + head + 4, Math.max(start + head + 4, next - 2));
				if (part.substring(0, head).contains("filename=")) {
					p.files.put(name.group(1), content);
				} else {
					fields.add(new String[] { name.group(1), new String(content, StandardCharsets.UTF_8) });
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int k = from; k <= data.length - pattern.length; k++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[k + j] != pattern[j]) {
					continue outer;
				}
			}
			return k;
		}
		return -1;
	}
}
