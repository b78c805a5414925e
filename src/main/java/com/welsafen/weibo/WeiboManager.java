/*
 * Sina sign-in runs through the Weibo SDK dialog and writes the token, secret and uid into
 * WTSettings. The two synch methods read those settings on the calling thread, build a client and
 * post from a new thread. Posting is fire and forget: a failure is only logged and the caller is
 * never told. mapPoint is parsed by latLon in the same way for both services.
 */
package com.welsafen.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.welsafen.R;
import com.welsafen.uikit.WTSettings;

/**
 * Sina authorization and posting to Sina and Tencent weibo with the tokens kept in WTSettings.
 * Tencent authorization goes through QQAuthorizeActivity instead.
 */
public class WeiboManager {

	/**
	 * Only Sina is listed; the value is passed back to the delegate unchanged.
	 */
	public enum AuthorizedWeiboType {
		AuthorizedWeibo_SinaType
	}

	public interface WeiboDelegate {
		void onWeiboAuthorizedSuccess(AuthorizedWeiboType type);

		void onWeiboAuthorizedError(AuthorizedWeiboType type, String errString);
	}

	/** Signs in to Sina, stores token, secret and uid, then tells the activity. */
	public static <T extends Activity & WeiboDelegate> void AuthorizeWeibo(final T activity,
			final AuthorizedWeiboType type) {
		// The activity serves both as dialog host and as delegate, so it hears both outcomes
		// directly.
		Weibo weibo = new Weibo(activity.getString(R.string.sinaOAuthConsumerKey),
				activity.getString(R.string.sinaOAuthConsumerSecret));
		weibo.authorize(activity, new WeiboDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// The values come from the Bundle the SDK returns; a missing key stores null.
				WTSettings.instance().setSinaAuthToken(values.getString("oauth_token"));
				WTSettings.instance().setSinaTokenSecret(values.getString("oauth_token_secret"));
				WTSettings.instance().setSinaUid(values.getString("user_id"));
				activity.onWeiboAuthorizedSuccess(type);
			}

			@Override
			public void onError(String message) {
				activity.onWeiboAuthorizedError(type, message);
			}
		});
	}

	/** Posts content (with the picture at picPath, if any) to Sina on a worker thread. mapPoint is "lat,lon" or null. */
	public static void synchSinaWeibo(final String content, final String picPath, String mapPoint) {
		final Weibo weibo = new Weibo(WTSettings.getString(R.string.sinaOAuthConsumerKey),
				WTSettings.getString(R.string.sinaOAuthConsumerSecret));
		// Credentials and the parsed location are read before the thread starts, so later settings
		// changes do not affect this post.
		weibo.setAccessToken(WTSettings.instance().sinaAuthToken(), WTSettings.instance().sinaTokenSecret());
		final String[] latLon = latLon(mapPoint);
		new Thread() {
			@Override
			public void run() {
				try {
					// A null or empty picPath posts text only.
					if (hasPicture(picPath))
						weibo.upload(picPath, content, latLon[0], latLon[1]);
					else
						weibo.update(content, latLon[0], latLon[1]);
				} catch (Exception e) {
					Log.e("WeiboManager", "Sina sync failed: " + e.getMessage());
				}
			}
		}.start();
	}

	/** Posts content (with the picture at picPath, if any) to Tencent on a worker thread. mapPoint is "lat,lon" or null. */
	public static void synchQQWeibo(final String content, final String picPath, String mapPoint) {
		final OAuthV1 oAuth = new OAuthV1();
		oAuth.setOauthConsumerKey(WTSettings.getString(R.string.qqOAuthConsumerKey));
		oAuth.setOauthConsumerSecret(WTSettings.getString(R.string.qqOAuthConsumerSecret));
		// Token and secret come from WTSettings, read on the calling thread.
		oAuth.setOauthToken(WTSettings.instance().qqTokenKey());
		oAuth.setOauthTokenSecret(WTSettings.instance().qqTokenSecret());
		final String[] latLon = latLon(mapPoint);
		new Thread() {
			@Override
			public void run() {
				try {
					TAPI api = new TAPI();
					if (hasPicture(picPath))
						api.addPic(oAuth, content, latLon[1], latLon[0], picPath);
					else
						api.add(oAuth, content, latLon[1], latLon[0]);
				} catch (Exception e) {
					Log.e("WeiboManager", "QQ sync failed: " + e.getMessage());
				}
			}
		}.start();
	}

	private static boolean hasPicture(String picPath) {
		return picPath != null && picPath.length() > 0;
	}

	/** {lat, lon} from "lat,lon"; both null when mapPoint is missing or malformed. */
	private static String[] latLon(String mapPoint) {
		// Examples: "31.2, 121.5" gives {"31.2", "121.5"}, while "1,2,3" or "" gives two nulls.
		if (mapPoint != null) {
			String[] parts = mapPoint.split(",");
			if (parts.length == 2)
				return new String[] { parts[0].trim(), parts[1].trim() };
		}
		return new String[] { null, null };
	}
}
