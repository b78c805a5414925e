/*
 * Shows a web page inside the app. The path comes from the "weburl" intent extra, resolved against
 * WTSettings.DEF_URL, and the title from the "title" extra; the left navigation button closes the
 * screen. Links load in the same WebView through loadurl, which shows the progress dialog, and the
 * chrome client dismisses it when loading reaches 100.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.uikit.WTProgressDialog;
import com.welsafen.uikit.WTSettings;

public class WTWebViewActivity extends WTBaseActivity {
	
	protected WebView webView = null;

	@Override
	public void setContentView(int layoutResID) {
		// Wires the navigation buttons each time a layout is set; the NullPointerException is
		// swallowed so that layouts without these buttons still load.
		super.setContentView(layoutResID);
		try {
			findViewById(R.id.leftBtn).setOnClickListener(mNaviButtonOnClickListener);
			findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE);
			findViewById(R.id.rightBtn).setOnClickListener(mNaviButtonOnClickListener);
		} catch (NullPointerException e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_layout);
		webView = (WebView) findViewById(R.id.webView);
		init();
		
		String webUrl = getIntent().getStringExtra("weburl");
		if (webUrl != null) {
			// For example, a "weburl" of "a/b.html" loads DEF_URL followed by "/a/b.html".
			loadurl(webView, String.format("%s/%s", WTSettings.DEF_URL, webUrl));
		}

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			this.setTitle(title);
		}
	}

	@Override
	protected void onLeftNaviButtonEvent() {
		finish();
	}

	@Override
	protected void onRightNaviButtonEvent() {
		Log.i("l", "---------onRightNaviButtonEvent-------");
	}

	protected void onOtherNaviButtonEvent(int navibutton) {
	}

	@Override
	protected void showRightNaviButton(String naviText, boolean isShow) {
		try {
			Button rightButton = (Button) findViewById(R.id.rightBtn);
			rightButton.setText(naviText == null ? "" : naviText);
			rightButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		} catch (NullPointerException e) {
		}
	}

	@Override
	protected void setTitle(String title) {
		try {
			// When either view is absent the title stays unchanged.
			if (findViewById(R.id.title) != null) {
				((TextView) findViewById(R.id.TitleText)).setText(title == null ? "" : title);
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void setTitle(int titleId) {
		try {
			if (findViewById(R.id.title) != null) {
				((TextView) findViewById(R.id.TitleText)).setText(titleId);
			}
		} catch (NullPointerException e) {
		}
	}

	private void init() {
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// keep link navigation inside this WebView
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				// Returning true tells the WebView that this code handled the link, which loadurl
				// reloads here with the dialog shown.
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog closes only at full progress.
				if (newProgress == 100) {
					WTProgressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void loadurl(final WebView view, final String url) {
		if (view != null && url != null) {
			// Shown before each load; the chrome client above dismisses it.
			WTProgressDialog.show(this);
			// A WebView may only be used from the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					view.loadUrl(url);
				}
			});
		}
	}
}
