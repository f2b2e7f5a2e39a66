/*
 * Stands in for the app's backend, the config's cyvotia_host: the app manager's live config, the feeds with
 * their images and media, the login url, the message section's url, the session analytics endpoints and the
 * AdUpon ad proxy. It serves its data folder, checks logins against data/users.txt and keeps and prints each
 * message and session it receives.
 * Run: java stubs/backend/backend/Backend.java [port] [dataDir]   (defaults: 8089, stubs/backend/data)
 * In-process: Backend.start(port, dataDir) ... stop(); messages and sessions hold what it received.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
	public static final String LIVE_CONFIG_PATH = "/app_manager/edit_app/mashup/get_app_config/";

	/** Each received message: its form fields; a photo is given as "name (N bytes)". */
	public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<>());
	/** Each received session call: "new_user ?query" or "session ?query". */
	public final List<String> sessions = Collections.synchronizedList(new ArrayList<>());

	private final File dir;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private Backend(int port, File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.setExecutor(executor);
		server.createContext("/", this::serveFile);
		server.createContext("/login", this::login);
		server.createContext("/message", this::message);
		server.createContext("/analytics/", this::session);
		server.createContext("/adupon/", this::ad);
	}

	public static Backend start(int port, File dataDir) throws IOException {
		Backend backend = new Backend(port, dataDir);
		backend.server.start();
		System.out.println("[backend] serving " + dataDir + " on http://localhost:" + backend.server.getAddress().getPort());
		return backend;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The server itself, for adding a context in a test. */
	public HttpServer server() {
		return server;
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File file = path.equals(LIVE_CONFIG_PATH) ? new File(dir, "live_config.json") : new File(dir, path);
		if (path.contains("..") || !path.matches("/(feeds|images|media)/.*|" + LIVE_CONFIG_PATH) || !file.isFile()) {
			reply(ex, 404, "text/plain", "not found\n");
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".json") ? "application/json" : name.endsWith(".rss") ? "application/rss+xml"
				: name.endsWith(".xml") ? "application/atom+xml" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		reply(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		boolean ok = false;
		for (String line : Files.readAllLines(new File(dir, "users.txt").toPath())) {
			String[] user = line.trim().split("\\s+", 2);
			ok |= user.length == 2 && user[0].equals(form.get("username")) && user[1].equals(form.get("password"));
		}
		System.out.println("[backend] login " + form.get("username") + ": " + (ok ? "accepted" : "refused"));
		reply(ex, 200, "application/json", "{\"authenticated\": " + ok + "}");
	}

	private void message(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
			reply(ex, 400, "text/plain", "multipart POST expected\n");
			return;
		}
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		// ISO-8859-1 keeps one char per byte, so the photo's size and the UTF-8 texts survive the split.
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new LinkedHashMap<>();
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (end < 0 || n < 0 || n > end) {
				continue;
			}
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			int f = part.indexOf("filename=\"");
			fields.put(name, f >= 0 && f < end ? part.substring(f + 10, part.indexOf('"', f + 10)) + " (" + value.length() + " bytes)"
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		messages.add(fields);
		System.out.println("[backend] message " + fields);
		reply(ex, 200, "text/plain", "OK\n");
	}

	private void session(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String kind = path.endsWith("/log_application_new_user") ? "new_user" : path.endsWith("/log_application_session") ? "session" : null;
		if (kind == null) {
			reply(ex, 404, "text/plain", "not found\n");
			return;
		}
		String entry = kind + " ?" + ex.getRequestURI().getRawQuery();
		sessions.add(entry);
		System.out.println("[backend] session " + entry);
		reply(ex, 200, "text/plain", "OK\n");
	}

	/** The ad proxy: .../j/... is loaded as a script, any other path as a page; both show a plain banner. */
	private void ad(HttpExchange ex) throws IOException {
		String banner = "<div style=\"background:#FFB300;color:#000;width:320px;height:50px;line-height:50px;"
				+ "text-align:center;font:bold 18px sans-serif\">Backend banner ad</div>";
		if (ex.getRequestURI().getPath().startsWith("/adupon/j/")) {
			reply(ex, 200, "application/javascript", "document.write('" + banner + "');\n");
		} else {
			reply(ex, 200, "text/html", "<html><body style=\"margin:0\">" + banner + "</body></html>");
		}
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		reply(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File(args.length > 1 ? args[1] : "stubs/backend/data"));
	}
}
