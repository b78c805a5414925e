/* Stand-in for the Tencent Weibo SDK's TAPI (com.tencent.weibo.api): add and addPic keep the posts in memory
   (see posts()) instead of sending them to Tencent. Not the real SDK; no network. */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.util.ArrayList;
import java.util.List;

public class TAPI {

	/** One post as it reached the stand-in. */
	public static final class Post {
		public final String oauthToken;
		public final String content;
		public final String longitude;
		public final String latitude;
		public final String picPath;

		Post(String oauthToken, String content, String longitude, String latitude, String picPath) {
			this.oauthToken = oauthToken;
			this.content = content;
			this.longitude = longitude;
			this.latitude = latitude;
			this.picPath = picPath;
		}
	}

	private static final List<Post> posts = new ArrayList<Post>();

	public void add(OAuthV1 oAuth, String content, String longitude, String latitude) throws Exception {
		record(oAuth, content, longitude, latitude, null);
	}

	public void addPic(OAuthV1 oAuth, String content, String longitude, String latitude, String picPath)
			throws Exception {
		record(oAuth, content, longitude, latitude, picPath);
	}

	/** A copy of the posts received so far. */
	public static synchronized List<Post> posts() {
		return new ArrayList<Post>(posts);
	}

	private static synchronized void record(OAuthV1 oAuth, String content, String longitude, String latitude,
			String picPath) throws Exception {
		// Only checks that a token and secret are set; the real service rejects a token it never
		// issued.
		if (oAuth.getOauthToken() == null || oAuth.getOauthTokenSecret() == null)
			throw new Exception("not authorized");
		posts.add(new Post(oAuth.getOauthToken(), content, longitude, latitude, picPath));
	}
}
