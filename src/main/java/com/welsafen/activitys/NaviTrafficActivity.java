/*
 * Shows web pages for the default zone in a WebView, with two tab buttons choosing between the car
 * page (naviGo) and the bus page (naviAt). onCreate hooks both buttons to the inherited click
 * listener, calls init to set up the WebView, then loads the naviGo page directly. Each switch
 * shows a progress dialog, picks the URL path from whether the settings report a destination
 * version, and loads it through loadurl. The WebChromeClient dismisses the dialog once progress
 * reaches 100, and a short translate animation slides naviLine between the buttons.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsafen.R;
import com.welsafen.uikit.WTProgressDialog;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.WTImageButton;

public class NaviTrafficActivity extends WTBaseActivity {
	WebView webView;
	ImageView naviLine;
	WTImageButton naviAt;
	WTImageButton naviGo;
	RelativeLayout naviMoveLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		// The title bar is hidden only when the "hideTitleBar" extra is true; a missing extra
		// defaults to false and keeps the title.
		if (getIntent().getBooleanExtra("hideTitleBar", false) == true)
			findViewById(R.id.title).setVisibility(View.GONE);
		else {
			setTitle("交通指南");
			showRightNaviButton("", false);
		}

		naviMoveLayout = ((RelativeLayout) findViewById(R.id.relayout2));
		naviMoveLayout.setVisibility(View.VISIBLE);
		naviAt = (WTImageButton) naviMoveLayout.findViewById(R.id.naviAt);
		naviAt.setOnClickListener(mNaviButtonOnClickListener);
		naviGo = (WTImageButton) naviMoveLayout.findViewById(R.id.naviGo);
		naviGo.setOnClickListener(mNaviButtonOnClickListener);
		naviLine = (ImageView) findViewById(R.id.naviLine);
		
		init();
		// The first page is loaded through the int overload, so no slide animation runs and
		// naviLine stays where the layout puts it.
		onOtherNaviButtonEvent(R.id.naviGo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity runs inside a parent activity, Back goes to the parent so the host
		// handles it instead of this child alone.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void init() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Every link the page follows is loaded in this same WebView through loadurl; returning
		// true stops the system from handling the URL itself.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress == 100) {
					WTProgressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public void loadurl(final WebView view, final String url) {
		// A WebView may only be used from the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	@Override
	protected void onOtherNaviButtonEvent(View sender) {
		TranslateAnimation anim = null;
		// The page load starts first, then the underline animation runs for the button that was
		// tapped.
		onOtherNaviButtonEvent(sender.getId());
		if (sender.getId() == R.id.naviGo) {

			// The slide starts at the gap between the two buttons and ends at naviLine's laid-out
			// position. For example, naviAt.left 0 and naviGo.left 240 give a move from -240 to 0.
			anim = new TranslateAnimation(naviAt.getLeft() - naviGo.getLeft(),
					0, 0, 0);

			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(100);
			anim.setFillAfter(true);

			naviLine.startAnimation(anim);
		} else if (sender.getId() == R.id.naviAt) {

			// This is the reverse move, from 0 to the button gap. fillAfter keeps the line at the
			// end offset, because a view animation does not move the view's real layout position.
			anim = new TranslateAnimation(0, naviAt.getLeft() - naviGo.getLeft(), 0, 0);

			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(100);
			anim.setFillAfter(true);

			naviLine.startAnimation(anim);
		}
	}

	public void onOtherNaviButtonEvent(int id) {
		WTProgressDialog.show(context());

		if (id == R.id.naviGo)
			if (WTSettings.instance().isDestVersion()) {
				loadurl(webView, String.format(
						"%s/mobile/Destmobile/getDestZoneCarMoblieByZoneId/zoneId/%d",
						WTSettings.DEF_URL, WTSettings.instance()
								.defaultSenceId()));
			} else {
				loadurl(webView, String.format(
						"%s/mobile/ZoneMobile/getZoneCarMobile/zoneId/%d",
						WTSettings.DEF_URL, WTSettings.instance()
								.defaultSenceId()));
			}
		else if (id == R.id.naviAt) {
			if (WTSettings.instance().isDestVersion()) {
				loadurl(webView, String.format(
						"%s/mobile/Destmobile/getDestZoneBusMoblieByZoneId/zoneId/%d",
						WTSettings.DEF_URL, WTSettings.instance()
								.defaultSenceId()));
			} else {
				loadurl(webView, String.format(
						"%s/mobile/ZoneMobile/getZoneBusMoblie/zoneId/%d",
						WTSettings.DEF_URL, WTSettings.instance()
								.defaultSenceId()));
			}
		}
	}
}
