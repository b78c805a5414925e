/*
 * Stand-in for the app's backend, which can't be had here: a small working server for the tests
 * and the start (README "stubs/"). It keeps its tables in memory, seeded from the JSON data files
 * beside it, and answers the endpoints of the app (POST, JSON body or POSTINFO header + file body)
 * by really looking up, paging and storing rows. GET serves the files under www/ and the uploads.
 * Each area of the app registers its endpoints in its own class (MemberApi, ...).
 */
package com.welsafen.appserver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
	public static final int PAGE_SIZE = 5;

	/** One endpoint: the request's params (JSON body or POSTINFO) and its file body, if any. */
	public interface Endpoint {
		JSONObject handle(JSONObject params, byte[] body) throws Exception;
	}

	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private NanoHTTPD http;

	public AppServer() throws Exception {
		MemberApi.register(this);
		CommentApi.register(this);
		SpotApi.register(this);
		MapApi.register(this);
		ZoneApi.register(this);
		RecommendApi.register(this);
		ServiceApi.register(this);
		OrderApi.register(this);
		TicketApi.register(this);
	}

	/** Starts on 127.0.0.1 at a free port; returns the base URL (ends in '/'). */
	public String start() throws IOException {
		// NanoHTTPD hands a target such as "//mobile/..." (DEF_URL + "/" + path) to serve as sent.
		http = new NanoHTTPD("127.0.0.1", 0) {
			@Override
			public Response serve(IHTTPSession session) {
				return AppServer.this.serve(session);
			}
		};
		http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return base();
	}

	/** The base URL the server answers at (after start()), for replies that carry absolute URLs. */
	public String base() {
		return "http://127.0.0.1:" + http.getListeningPort() + "/";
	}

	public void stop() {
		if (http != null) {
			http.stop();
			http = null;
		}
	}

	// ---- registry and data ----

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path.toLowerCase(), endpoint);
	}

	/** Loads the tables of a data file beside this class: {"table": [rows...], ...}. */
	public void load(String resource) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(read(AppServer.class.getResourceAsStream(resource)), StandardCharsets.UTF_8));
		for (java.util.Iterator<String> it = data.keys(); it.hasNext();) {
			String name = it.next();
			tables.put(name, data.getJSONArray(name));
		}
	}

	public synchronized JSONArray table(String name) {
		JSONArray rows = tables.get(name);
		if (rows == null) {
			rows = new JSONArray();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The rows of a table whose column equals the value (compared as text). */
	public synchronized List<JSONObject> where(String name, String column, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray rows = table(name);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (value == null || String.valueOf(value).equals(row.opt(column) == null ? null : String.valueOf(row.opt(column)))) {
				found.add(row);
			}
		}
		return found;
	}

	public JSONObject first(String name, String column, Object value) {
		List<JSONObject> rows = where(name, column, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Appends a row with the next id in idColumn and returns that id. */
	public synchronized int insert(String name, String idColumn, JSONObject row) throws JSONException {
		JSONArray rows = table(name);
		int max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, rows.getJSONObject(i).optInt(idColumn));
		}
		row.put(idColumn, max + 1);
		rows.put(row);
		return max + 1;
	}

	/** Stores an uploaded file and returns its path as the app loads it (relative to the base URL). */
	public synchronized String saveUpload(String folder, byte[] body) {
		String path = "/upload/" + folder + "/" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, body);
		return path;
	}

	public synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	// ---- replies ----

	public static JSONObject data(JSONObject res) throws JSONException {
		return new JSONObject().put("code", 0).put("res", res);
	}

	public static JSONObject record(Object record) throws JSONException {
		return data(new JSONObject().put("record", record));
	}

	public static JSONObject message(String msg) throws JSONException {
		return data(new JSONObject().put("msg", msg));
	}

	public static JSONObject failure(String msg) throws JSONException {
		return new JSONObject().put("code", 1).put("res", new JSONObject().put("msg", msg));
	}

	/** One page of rows (nowPage is 1-based; absent means all rows) with its "page" map. */
	public static JSONObject page(List<JSONObject> rows, JSONObject params) throws JSONException {
		if (!params.has("nowPage")) {
			return record(new JSONArray(rows));
		}
		int nowPage = Math.max(1, params.getInt("nowPage"));
		int totalPages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		JSONArray record = new JSONArray();
		for (int i = (nowPage - 1) * PAGE_SIZE; i < Math.min(rows.size(), nowPage * PAGE_SIZE); i++) {
			record.put(rows.get(i));
		}
		JSONObject page = new JSONObject().put("nowPage", nowPage).put("totalPages", totalPages).put("totalRows", rows.size());
		return data(new JSONObject().put("record", record).put("page", page));
	}

	/** Sorts rows by an int column, highest first (newest first for ids); of equal values, the later-saved row first. */
	public static List<JSONObject> newestFirst(List<JSONObject> rows, final String column) {
		Collections.reverse(rows);
		rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt(column)).reversed());
		return rows;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- transport ----

	private Response serve(IHTTPSession session) {
		String path = session.getUri().replaceAll("/+", "/");
		try {
			if (session.getMethod() == NanoHTTPD.Method.GET) {
				return serveFile(path);
			}
			// The body is as long as its Content-Length says (the connection stays open after it).
			byte[] body = new byte[Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"))];
			new DataInputStream(session.getInputStream()).readFully(body);
			Endpoint endpoint = endpoints.get(path.substring(1).toLowerCase());
			if (endpoint == null) {
				return send(404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
			}
			String postInfo = session.getHeaders().get("postinfo");
			JSONObject params;
			if (postInfo != null) {
				params = new JSONObject(new String(Base64.getMimeDecoder().decode(postInfo), StandardCharsets.UTF_8));
			} else {
				params = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
				body = null;
			}
			JSONObject reply = endpoint.handle(params, body != null && body.length > 0 ? body : null);
			return send(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Response serveFile(String path) throws IOException {
		byte[] bytes = upload(path);
		InputStream in = AppServer.class.getResourceAsStream("www" + path);
		if (bytes == null && in != null) {
			bytes = read(in);
		}
		if (bytes == null) {
			return send(404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
		}
		String type = path.endsWith(".html") || !path.substring(path.lastIndexOf('/')).contains(".") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png"
				: path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
		return send(200, type, bytes);
	}

	private static Response send(int status, String type, byte[] bytes) {
		return NanoHTTPD.newFixedLengthResponse(Response.Status.lookup(status), type, new ByteArrayInputStream(bytes), bytes.length);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
