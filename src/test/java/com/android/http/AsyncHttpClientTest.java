/*
 * Drives AsyncHttpClient against the server AppTest starts and against a throwaway local
 * HttpServer, recording every callback of a JsonHttpResponseHandler as a string in the shared
 * events list. Each entry gets a suffix when its callback ran off the main looper, so a plain
 * string match checks both the order and the thread of the callbacks. A test posts, then lets
 * waitFor idle the main looper until "finish" is recorded, and only then reads events. One test
 * calls handleSuccessMessage directly to check how a reply's text is cleaned before it is parsed.
 */
package com.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.welsafen.AppTest;
import com.welsafen.appserver.AppServer;
import com.welsafen.uikit.WTSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J42: the HTTP client posts on a worker thread and calls back on the main thread. */
public class AsyncHttpClientTest extends AppTest {
	/**
	 * Written only by Recorder callbacks; JUnit makes a new test instance for every test method,
	 * so each test starts from an empty list.
	 */
	private final List<String> events = new ArrayList<String>();
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Inner class so that every callback appends to the enclosing test's events list.
	 */
	private class Recorder extends JsonHttpResponseHandler {
		Recorder() {
			super(AsyncHttpClientTest.this.context);
		}

		private void record(String event) {
			// Adds nothing on the main looper, so an expected list such as "[start, failure,
			// finish]" matches only when every callback ran there.
			events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
		}

		@Override
		public void onStart(Context context) {
			record("start");
		}

		@Override
		public void onSuccess(Context context, JSONObject response) {
			record("success " + response);
		}

		@Override
		public void onSuccess(Context context, JSONArray response) {
			record("array " + response);
		}

		@Override
		public void onFailure(Context context, Throwable error) {
			record("failure");
		}

		@Override
		public void onFinish(Context context) {
			record("finish");
		}
	}

	@Test
	public void postsJsonAndCallsBackInOrderOnTheMainThread() throws Exception {
		// Encoded as UTF-8 bytes so that the non-ASCII login name reaches the server intact.
		byte[] body = new JSONObject().put("loginName", "小林").put("loginPwd", "secret1").toString().getBytes("utf-8");
		new AsyncHttpClient().post(context, WTSettings.DEF_URL + "mobile/MemberMobile/memberLogin", new ByteArrayEntity(body),
				"application/json", new Recorder());
		waitFor(() -> events.contains("finish"));
		// Exactly start, success and finish, with no failure between them.
		assertEquals(3, events.size());
		assertEquals("start", events.get(0));
		// The entry is "success " followed by the reply; stripping that prefix and parsing the
		// rest checks that res.memberId is 1.
		assertEquals(1, new JSONObject(events.get(1).substring("success ".length())).getJSONObject("res").getInt("memberId"));
	}

	@Test
	public void postsAFileWithItsHeader() throws Exception {
		// Echoes the name read from the decoded POSTINFO header and the length of the uploaded
		// body; the expected string below shows AppServer.data wrapping them as
		// {"code":0,"res":...}.
		server.on("test/echo", (p, file) -> AppServer.data(new JSONObject().put("name", p.getString("name")).put("bytes", file.length)));
		File file = new File(context.getFilesDir(), "upload.bin");
		FileOutputStream out = new FileOutputStream(file);
		// 1234 zero bytes, so the echo must report "bytes":1234.
		out.write(new byte[1234]);
		out.close();
		HttpPost request = new HttpPost(WTSettings.DEF_URL + "test/echo");
		// NO_WRAP keeps line breaks out of the Base64 text, which has to fit into a single header
		// value.
		request.addHeader("POSTINFO", Base64.encodeToString("{\"name\":\"西湖\"}".getBytes("utf-8"), Base64.NO_WRAP));
		new AsyncHttpClient().post(context, request, new FileEntity(file, "binary/octet-stream"), new Recorder());
		waitFor(() -> events.contains("finish"));
		assertEquals("success {\"code\":0,\"res\":{\"name\":\"西湖\",\"bytes\":1234}}", events.get(1));
	}

	@Test
	public void anUnansweredRequestFailsAndStillFinishes() throws Exception {
		// No handler is registered for this path; the expected events show that onFinish still
		// follows onFailure.
		new AsyncHttpClient().post(context, WTSettings.DEF_URL + "no/such/endpoint", new ByteArrayEntity(new byte[0]),
				"application/json", new Recorder());
		waitFor(() -> events.contains("finish"));
		assertEquals("[start, failure, finish]", events.toString());
	}

	@Test
	public void repliesAreCleanedBeforeTheyAreParsed() throws Exception {
		// No request is made: the text goes straight to the handler, and the recorded JSON must
		// have lost the surrounding CR LF and the comma before the closing brace. No suffix is
		// expected because the call runs on the test's own thread.
		new Recorder().handleSuccessMessage("\r\n{\"code\":0,\"res\":{\"a\":1,}}\r\n");
		assertTrue(events.contains("success {\"code\":0,\"res\":{\"a\":1}}"));
	}

	/** Posts to a server of this test's own that answers 200 with the given text, and waits for the end. */
	private void postToAServerAnswering(String reply) throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress(); a
		// backlog of 0 means the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] bytes = reply.getBytes("utf-8");
			// The length is the UTF-8 byte count, not the character count, so the declared
			// Content-Length matches what is written.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		try {
			new AsyncHttpClient().post(context, "http://127.0.0.1:" + http.getAddress().getPort() + "/",
					new ByteArrayEntity(new byte[0]), "application/json", new Recorder());
			waitFor(() -> events.contains("finish"));
		} finally {
			// In finally so the server is released even when waitFor times out.
			http.stop(0);
		}
	}

	@Test
	public void anArrayReplyReachesTheArrayCallback() throws Exception {
		postToAServerAnswering("[{\"a\":1}]");
		// A JSON array reply goes to the JSONArray overload of onSuccess, not the JSONObject one.
		assertEquals("[start, array [{\"a\":1}], finish]", events.toString());
	}

	@Test
	public void aReplyThatIsNotJsonFailsAndStillFinishes() throws Exception {
		// HTML cannot be parsed as JSON, so the handler must report a failure and then still
		// finish.
		postToAServerAnswering("<html>Service unavailable</html>");
		assertEquals("[start, failure, finish]", events.toString());
	}
}
