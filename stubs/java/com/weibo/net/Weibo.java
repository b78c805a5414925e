/* Stand-in for the Sina weibo SDK's Weibo (com.weibo.net). authorize answers at once, as the SDK's web dialog
   would after the user signs in, with a token, secret and uid made locally; update and upload keep the posts in
   memory (see posts()) instead of sending them to Sina. Not the real SDK; no network. */
package com.weibo.net;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Weibo {

	/** One post as it reached the stand-in. */
	public static final class Status {
		public final String token;
		public final String text;
		public final String picPath;
		public final String lat;
		public final String lon;

		Status(String token, String text, String picPath, String lat, String lon) {
			this.token = token;
			this.text = text;
			this.picPath = picPath;
			this.lat = lat;
			this.lon = lon;
		}
	}

	private static final List<Status> posts = new ArrayList<Status>();

	private final String consumerKey;
	private final String consumerSecret;
	private String token;
	private String tokenSecret;

	public Weibo(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		if (isEmpty(consumerKey) || isEmpty(consumerSecret)) {
			listener.onError("consumer key and secret required");
			return;
		}
		Bundle values = new Bundle();
		values.putString("oauth_token", random());
		values.putString("oauth_token_secret", random());
		// The uid comes from the consumer key, so every sign-in with one key gets the same uid
		// here; the SDK returns the id of the account that signed in.
		values.putString("user_id", String.valueOf(Math.abs(consumerKey.hashCode())));
		listener.onComplete(values);
	}

	public void setAccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public void update(String status, String lat, String lon) throws Exception {
		record(status, null, lat, lon);
	}

	public void upload(String file, String status, String lat, String lon) throws Exception {
		record(status, file, lat, lon);
	}

	/** A copy of the posts received so far. */
	public static List<Status> posts() {
		synchronized (posts) {
			return new ArrayList<Status>(posts);
		}
	}

	private void record(String text, String picPath, String lat, String lon) throws Exception {
		// Only checks that a token and secret are set; the real service rejects a token it never
		// issued.
		if (isEmpty(token) || isEmpty(tokenSecret))
			throw new Exception("not authorized");
		synchronized (posts) {
			posts.add(new Status(token, text, picPath, lat, lon));
		}
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
