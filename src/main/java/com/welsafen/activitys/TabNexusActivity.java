/*
 * Runs the app's main five-tab screen: a TabHost holds one child activity per tab, and a custom
 * TabBarLayout of buttons decides which one is shown. Button clicks go to the tab bar, which
 * reports back through onTabChanged, where each button id maps to a fixed tab index. That index
 * must match the order in which onCreate adds the tabs. At startup the screen also tries a
 * saved-credential login whose successful reply stores the member id, and that id decides whether
 * the user-home tab opens directly or through the login screen.
 */
package com.welsafen.activitys;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.android.http.AsyncHttpClient;
import com.android.http.JsonHttpResponseHandler;
import com.norraria.activities.BetterActivityHelper;
import com.welsafen.R;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.views.TabBarLayout;
import com.welsafen.views.TabButtonLayout;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class  TabNexusActivity extends TabActivity 
							   implements TabBarLayout.OnTabChangedListener 
{
	private TabBarLayout tabBar;

	private TabButtonLayout homeTabButton;

	private TabButtonLayout signedTabButton;
	
	private TabButtonLayout commentTabButton;
	
	private TabButtonLayout userHomeTabButton;
	
	private TabButtonLayout moreTabButton;

	private TabHost tabHost;

	/**
	 * Set in onCreate and never cleared, so getInstance returns null before the first onCreate has
	 * run.
	 */
	private static TabNexusActivity theInstance;
	AsyncHttpClient httpClient = new AsyncHttpClient();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_activity_layout);
		
		theInstance = this;

		// Only the singleton is fetched here; the returned helper is not kept.
		WTLocationUtil.instance();

		tabHost = getTabHost();

		// Tabs are added in index order 0 to 4: home, signed, comment, user home, more.
		// onTabChanged relies on this order, and each tab's intent carries
		// FLAG_ACTIVITY_CLEAR_TOP.
		Intent intent = new Intent(this, WTClassReflex.Class("ZoneServicehomeActivity", ZoneServicehomeActivity.class))
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		TabHost.TabSpec tspec = tabHost.newTabSpec("GridHomeTab")
				.setIndicator("GridHomeTab")
				.setContent(intent);
		tabHost.addTab(tspec);

		intent = new Intent(this, WTClassReflex.Class("SignedHomeActivity", SignedHomeActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tspec = tabHost.newTabSpec("SignedTab")
				.setIndicator("SignedTab")
				.setContent(intent);
		tabHost.addTab(tspec);

		intent = new Intent(this, WTClassReflex.Class("CommentHomeActivity", CommentHomeActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tspec = tabHost.newTabSpec("CommentTab")
				.setIndicator("CommentTab")
				.setContent(intent);
		tabHost.addTab(tspec);
		
		intent = new Intent(this, WTClassReflex.Class("UserHomeActivity", UserHomeActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tspec = tabHost.newTabSpec("UserHomeTab")
				.setIndicator("UserHomeTab")
				.setContent(intent);
		tabHost.addTab(tspec);
		
		intent = new Intent(this, WTClassReflex.Class("MoreTabActivity", MoreTabActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tspec = tabHost.newTabSpec("MoreTab")
				.setIndicator("MoreTab")
				.setContent(intent);
		tabHost.addTab(tspec);
		
		// The TabHost and the tab bar both start on home: index 0 here, and homeTabButton in
		// setupTabBar.
		tabHost.setCurrentTab(0);

		// findViews must run first, because the other two methods use the button fields it fills.
		findViews();
		setListeners();
		setupTabBar();
		autoLogin();
		// Starts the music service by its action name, limited to this package; onDestroy stops it
		// with the same intent.
		startService(new Intent("start_music_service").setPackage(getPackageName()));
	}

	@Override
	public void onDestroy() {
		// Teardown calls WTLocationUtil.toggleGPS and stops the music service started in onCreate.
		WTLocationUtil.toggleGPS(this);
		stopService(new Intent("start_music_service").setPackage(getPackageName()));
		super.onDestroy();
	}
	
	private void findViews() {
		tabBar = (TabBarLayout) findViewById(R.id.maintabbar);
		homeTabButton = (TabButtonLayout) findViewById(R.id.home_tabbutton);
		signedTabButton = (TabButtonLayout) findViewById(R.id.signed_tabbutton);
		commentTabButton = (TabButtonLayout) findViewById(R.id.comment_tabbutton);
		userHomeTabButton = (TabButtonLayout) findViewById(R.id.userhome_tabbutton);
		moreTabButton = (TabButtonLayout) findViewById(R.id.more_tabbutton);
	}

	private void setListeners() {
		tabBar.setOnTabChangedListener(this);
		// Each button handles its own touches, while clicks go to the tab bar, which in turn calls
		// onTabChanged on this activity.
		homeTabButton.setOnTouchListener(homeTabButton);
		homeTabButton.setOnClickListener(tabBar);
		signedTabButton.setOnTouchListener(signedTabButton);
		signedTabButton.setOnClickListener(tabBar);
		commentTabButton.setOnTouchListener(commentTabButton);
		commentTabButton.setOnClickListener(tabBar);
		userHomeTabButton.setOnTouchListener(userHomeTabButton);
		userHomeTabButton.setOnClickListener(tabBar);
		moreTabButton.setOnTouchListener(moreTabButton);
		moreTabButton.setOnClickListener(tabBar);
	}
	
	private void setupTabBar() {
		homeTabButton.registerTextView(1);
		homeTabButton.registerTabBar(tabBar);
		
		signedTabButton.registerTextView(1);
		signedTabButton.registerTabBar(tabBar);
		
		commentTabButton.registerTextView(1);
		commentTabButton.registerTabBar(tabBar);
		
		userHomeTabButton.registerTextView(1);
		userHomeTabButton.registerTabBar(tabBar);
		
		moreTabButton.registerTextView(1);
		moreTabButton.registerTabBar(tabBar);
		
		tabBar.selectTab(homeTabButton);
	}

	/**
	 * Maps a tab button id to its TabHost index. The user-home tab opens only when a member id
	 * above zero is stored. Otherwise the login or register screen is started, and its result is
	 * handled in onActivityResult.
	 */
	public void onTabChanged(int tabId) {
		if (tabId == R.id.home_tabbutton)
			tabHost.setCurrentTab(0);
		else if (tabId == R.id.signed_tabbutton)
			tabHost.setCurrentTab(1);	
		else if (tabId == R.id.comment_tabbutton)
			tabHost.setCurrentTab(2);
		else if (tabId == R.id.userhome_tabbutton) {
			if (WTSettings.instance().memberId() >0) {
				tabHost.setCurrentTab(3);
			}else {
				startActivityForResult(new Intent(this, WTClassReflex.Class("LoginOrRegisterActivity", LoginOrRegisterActivity.class)), WTSettings.LOGIN_REGISTER_REQUEST_CODE);
			}
		}
		else if (tabId == R.id.more_tabbutton)
			tabHost.setCurrentTab(4);
	}
	
	/**
	 * The activity id is not read; every call selects the home tab button.
	 */
	public void launchActivity(int activityId) {
		tabBar.selectTab(homeTabButton);
	}


	/**
	 * Back never leaves directly: it shows a yes/no dialog and finishes only on the positive
	 * button. The key is reported as consumed either way.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BetterActivityHelper.newYesNoDialog(this, "消息提示", "您要退出吗？",
					android.R.drawable.ic_dialog_info,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE)
								finish();
						}
					}).show();
			result = true;
		}else {
			result  = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	public static TabNexusActivity getInstance() {
		return theInstance;
	}

	/**
	 * Runs only when auto-login is enabled. mobileCode is the phone number when one is available,
	 * and the device IMEI otherwise.
	 */
	protected void autoLogin() {
		String loginName = WTSettings.instance().userName();
		String passWord = WTSettings.instance().passWord();
		if (WTSettings.instance().isAutoLogin()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("loginName", loginName);
			params.put("loginPwd", passWord);
			String phoneNum = WTToolkit.getPhoneNumber(this);
			String devID = WTToolkit.getIMEI(this);
			if (phoneNum != null) {
				params.put("mobileCode", phoneNum);
			} else {
				params.put("mobileCode", devID);
			}
			postRequest("mobile/MemberMobile/memberLogin", params);
		}
	}
	
	/**
	 * Sends the parameters as a JSON body to DEF_URL plus the action path, and replies go to
	 * ResponseHandler. An encoding error is printed, and nothing is sent.
	 */
	protected void postRequest(String actionName,Map parameters){
		try {
			JSONObject jsonData = new JSONObject(parameters);
			httpClient.post(this, WTSettings.DEF_URL + actionName, 
					new StringEntity(jsonData.toString()), "application/json", 
					new ResponseHandler(this));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public class ResponseHandler extends JsonHttpResponseHandler {
		public ResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onStart(Context context) {
		}

		@Override
		public void onFinish(Context context) {
		}

		/**
		 * Dispatches by code. For code 0, a string res, or a res object whose msg is a string,
		 * goes to the String handler, and any other res object goes to the map handler. Any other
		 * code passes res.msg to onResponsFailed, and a malformed reply only prints the
		 * JSONException.
		 */
		@Override
		public void onSuccess(Context context, JSONObject jsonData) {
			try {
				if (jsonData.getInt("code") == 0) {
					if (jsonData.get("res") instanceof String) {
						onResponsSuccess(jsonData.get("res").toString());
					} else {
						JSONObject jsonObject = jsonData.getJSONObject("res");
						Map<String, Object> resMap = JsonUtil.json2Map(jsonObject);
						if (resMap.get("msg") instanceof String) {
							onResponsSuccess(resMap.get("msg").toString());
						} else {
							onResponsSuccess(resMap);
						}
					}
				} else {
					JSONObject jsonObject = jsonData.getJSONObject("res");
					Map<String, Object> resdata = JsonUtil.json2Map(jsonObject);
					onResponsFailed(resdata.get("msg").toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Transport failures are ignored, so a failed auto-login leaves the member id untouched
		 * here.
		 */
		@Override
		public void onFailure(Context context, Throwable e) {

		}
	}
	
	
	/**
	 * A successful login stores memberId, which onTabChanged later checks before opening the
	 * user-home tab.
	 */
	protected void onResponsSuccess(Map<String, Object> resData){
		WTSettings.instance().setMemberId(Integer.parseInt(resData.get("memberId").toString()));
		return;
	}

	protected void onResponsSuccess(String Message){
		return;
	}
	
	protected void onResponsFailed(String Message){
		return;
	}

	/**
	 * For the login request, result codes below 3 return to the home tab, and code 2 also shows a
	 * failure toast. Any other result code for that request opens the user-home tab, and results
	 * for other request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && resultCode < 3) {
			tabBar.selectTab(homeTabButton);
			if (2 == resultCode) {
		    	Toast.makeText(this, "登录或注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE) {
			tabHost.setCurrentTab(3);
		}
	}
}
