/*
 * Runs OAuth 1 in two steps on one OAuthV1 object. requestToken fills in a request token when the
 * screen opens, and authorize, on the button tap, returns the approved object that goes back to
 * the caller. Either step failing goes through fail, so the caller only ever gets
 * RESULT_AUTHORIZED or RESULT_CANCELED.
 */
package com.welsafen.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.welsafen.R;

/**
 * Tencent weibo sign-in. onCreate gets a request token; "授权" lets the user approve it and returns
 * result 111111 with the OAuthV1 under "oauth" (WTBaseActivity exchanges it for the access token).
 * "取消" or a failure returns RESULT_CANCELED.
 */
public class QQAuthorizeActivity extends Activity {

	/**
	 * A custom result code, so callers compare against it rather than RESULT_OK.
	 */
	public static final int RESULT_AUTHORIZED = 111111;

	private OAuthV1 oAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oAuth = new OAuthV1();
		oAuth.setOauthConsumerKey(getString(R.string.qqOAuthConsumerKey));
		oAuth.setOauthConsumerSecret(getString(R.string.qqOAuthConsumerSecret));
		try {
			// The returned object replaces oAuth and carries the request token into authorize.
			oAuth = OAuthV1Client.requestToken(oAuth);
		} catch (Exception e) {
			fail(e);
			// Returning here skips building the layout, since fail has already finished the
			// activity.
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("授权后，您的动态可以同步到腾讯微博。");
		layout.addView(text);
		Button authorize = new Button(this);
		authorize.setText("授权");
		authorize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					oAuth = OAuthV1Client.authorize(oAuth);
				} catch (Exception e) {
					fail(e);
					return;
				}
				// putExtra accepts this only because OAuthV1 is Serializable or Parcelable; the
				// caller reads it back under "oauth".
				setResult(RESULT_AUTHORIZED, new Intent().putExtra("oauth", oAuth));
				finish();
			}
		});
		layout.addView(authorize);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	private void fail(Exception e) {
		Log.e("QQAuthorizeActivity", "authorization failed: " + e.getMessage());
		Toast.makeText(this, "腾讯微博认证失败！", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
