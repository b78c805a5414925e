package com.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.welsafen.AppTest;
import com.welsafen.appserver.AppServer;
import com.welsafen.uikit.WTSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J42: the HTTP client posts on a worker thread and calls back on the main thread. */
public class AsyncHttpClientTest extends AppTest {
	private final List<String> events = new ArrayList<String>();
	private final Context context = RuntimeEnvironment.getApplication();

	private class Recorder extends JsonHttpResponseHandler {
		Recorder() {
			super(AsyncHttpClientTest.this.context);
		}

		private void record(String event) {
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
		byte[] body = new JSONObject().put("loginName", "小林").put("loginPwd", "secret1").toString().getBytes("utf-8");
		new AsyncHttpClient().post(context, WTSettings.DEF_URL + "mobile/MemberMobile/memberLogin", new ByteArrayEntity(body),
				"application/json", new Recorder());
		waitFor(() -> events.contains("finish"));
		assertEquals(3, events.size());
		assertEquals("start", events.get(0));
		assertEquals(1, new JSONObject(events.get(1).substring("success ".length())).getJSONObject("res").getInt("memberId"));
	}

	@Test
	public void postsAFileWithItsHeader() throws Exception {
		server.on("test/echo", (p, file) -> AppServer.data(new JSONObject().put("name", p.getString("name")).put("bytes", file.length)));
		File file = new File(context.getFilesDir(), "upload.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[1234]);
		out.close();
		HttpPost request = new HttpPost(WTSettings.DEF_URL + "test/echo");
		request.addHeader("POSTINFO", Base64.encodeToString("{\"name\":\"西湖\"}".getBytes("utf-8"), Base64.NO_WRAP));
		new AsyncHttpClient().post(context, request, new FileEntity(file, "binary/octet-stream"), new Recorder());
		waitFor(() -> events.contains("finish"));
		assertEquals("success {\"code\":0,\"res\":{\"name\":\"西湖\",\"bytes\":1234}}", events.get(1));
	}

	@Test
	public void anUnansweredRequestFailsAndStillFinishes() throws Exception {
		new AsyncHttpClient().post(context, WTSettings.DEF_URL + "no/such/endpoint", new ByteArrayEntity(new byte[0]),
				"application/json", new Recorder());
		waitFor(() -> events.contains("finish"));
		assertEquals("[start, failure, finish]", events.toString());
	}

	@Test
	public void repliesAreCleanedBeforeTheyAreParsed() throws Exception {
		new Recorder().handleSuccessMessage("\r\n{\"code\":0,\"res\":{\"a\":1,}}\r\n");
		assertTrue(events.contains("success {\"code\":0,\"res\":{\"a\":1}}"));
	}
}
