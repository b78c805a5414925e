/*
 * Base for the app's screens. It fixes theme and orientation, wires the title bar's left and right
 * buttons to overridable hooks, and sends requests to the server address in WTSettings.
 * setContentView attaches one shared click listener, which sends leftBtn to onLeftNaviButtonEvent,
 * rightBtn to onRightNaviButtonEvent and every other view to onOtherNaviButtonEvent. Each
 * postRequest gives an action tag to a WelsafenBaseResponseHandler, which shows a progress dialog
 * while the request runs, parses the reply and routes it with that tag to onResponsSuccess or
 * onResponsFailed. onActivityResult completes Tencent OAuth and stores the tokens in WTSettings.
 */
package com.welsafen.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.AsyncHttpClient;
import com.android.http.JsonHttpResponseHandler;
import com.norraria.activities.BetterDefaultActivity;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.welsafen.R;
import com.welsafen.uikit.Base64;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTImageLoader;
import com.welsafen.uikit.WTProgressDialog;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;
import com.welsafen.weibo.QQAuthorizeActivity;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WTBaseActivity extends BetterDefaultActivity{
	/**
	 * Released in onDestroy through removeMemoryImageCache.
	 */
	WTImageLoader imageLoader = new WTImageLoader();
	/**
	 * Holds the res map of the last successful reply without a msg, unless
	 * customManageResponsSuccess returns true.
	 */
	protected Map<String, Object>  resData;
	protected  LayoutInflater inflater;
	public void setContentView(int layoutResID) {
		// The buttons exist only once the layout is set, so listeners are attached after
		// super.setContentView; layouts without the buttons are skipped by the null checks.
		super.setContentView(layoutResID);
		try {
				if (findViewById(R.id.leftBtn)!= null) {
					findViewById(R.id.leftBtn).setOnClickListener(mNaviButtonOnClickListener);
					WTToolkit.addClickScop(findViewById(R.id.leftBtn));
				}
				if (findViewById(R.id.rightBtn) != null) {
					findViewById(R.id.rightBtn).setOnClickListener(mNaviButtonOnClickListener);
					WTToolkit.addClickScop(findViewById(R.id.rightBtn));
				}
		} catch (NullPointerException e) {

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is created with it.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		System.gc();
		inflater = LayoutInflater.from(this);
	}
	/**
	 * Subclasses also attach this to their own views, such as row checkboxes, which then land in
	 * onOtherNaviButtonEvent.
	 */
	protected View.OnClickListener mNaviButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View source) {
			if(source.getId() == R.id.leftBtn){
			     onLeftNaviButtonEvent();
			} else if (source.getId()== R.id.rightBtn){
			     onRightNaviButtonEvent();
			}else{
			     onOtherNaviButtonEvent(source);
			}
		}
	};
	protected void onLeftNaviButtonEvent(){
		finish();
	}
	protected void onRightNaviButtonEvent(){
		Log.i("l", "---------onRightNaviButtonEvent-------");
	}
	protected void onOtherNaviButtonEvent(View source) {
		
	}
	protected void showRightNaviButton(String title, boolean isVisible){
		try {
			Button b = (Button) findViewById(R.id.rightBtn);
			// A null title shows as empty text; if the layout has no rightBtn, the resulting
			// NullPointerException is swallowed.
			b.setText((title == null)?"":title);
			b.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);	
		} catch (NullPointerException e) {
			
		}
	}
	/**
	 * As a String overload it is chosen over Activity.setTitle(CharSequence) for String arguments,
	 * and writes the TitleText view instead of the window title.
	 */
	protected void setTitle(String t){
		try {
			if(findViewById(R.id.TitleText) != null){
				((TextView)findViewById(R.id.TitleText)).setText((t == null)?"":t);
			}
		} catch (NullPointerException e) {
			
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		try {
			if(findViewById(R.id.TitleText) != null){
				((TextView)findViewById(R.id.TitleText)).setText(titleId);
			}
		} catch (NullPointerException e) {
			
		}
	}
	protected void onResponsSuccess(int actionTag,Map<String, Object> data) {
		Log.d("network", String.format("------------onSuccess:%s-----------",data.toString()));
	}
	/**
	 * Subclasses return true to leave resData unchanged when a map reply arrives; the map is still
	 * passed to onResponsSuccess.
	 */
	protected Boolean customManageResponsSuccess(){
		return false;
	}
	protected void onResponsSuccess(int actionTag,String msg){
		if( msg != null && msg.length() > 0 ){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	protected void onResponsFailed(int acitonTag,String msg){
        if( msg != null && msg.length() > 0 ){
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
	public class WelsafenBaseResponseHandler extends JsonHttpResponseHandler{
		/**
		 * Passed back to every callback so a screen with several requests can tell the replies
		 * apart.
		 */
		int  actionTag = 0;
		public WelsafenBaseResponseHandler(Context context,int action) {
			super(context);
			actionTag = action;
		}
	    @Override
	    public void onStart(Context context) {
	    	WTProgressDialog.show(context);
	    }
	    @Override
	    public void onFinish(Context context) {
	    	WTProgressDialog.dismiss();
	    }
	    @Override
	    public void onSuccess(Context context,JSONObject responseData) {
	    	// Dismissed first, so the dialog closes even when parsing below throws.
	    	WTProgressDialog.dismiss();
	    	Log.i("--resposeData1--", responseData.toString());
	    	try {
	        	Map<String,Object> jsonMap = JsonUtil.json2Map(responseData);
				Map<String,Object> resMap = (Map<String,Object>)jsonMap.get("res");
				// A reply without code, or with code 0, counts as success. Example:
				// {"code":2,"res":{"msg":"x"}} calls onResponsFailed(tag, "x"), while
				// {"code":0,"res":{"msg":"ok"}} calls onResponsSuccess(tag, "ok") and leaves
				// resData alone.
				if(jsonMap.containsKey("code") && (Integer.parseInt(jsonMap.get("code").toString())) != 0){
					onResponsFailed(actionTag,resMap.get("msg").toString());
	        	}else{
	        		if(resMap.get("msg") != null){
	        			onResponsSuccess(actionTag,resMap.get("msg").toString());
	        		}else{
	        			// Only a success whose res has no msg delivers the map.
	        			if(customManageResponsSuccess()){
	        				onResponsSuccess(actionTag,resMap);
	        			}else{
		        			resData = resMap;
		        			onResponsSuccess(actionTag,resMap);
	        			}
	        		}
	        	}
			} catch (JSONException e) {
				// A reply that cannot be converted is only logged, and neither the success nor the
				// failure hook runs.
				e.printStackTrace();
			}
	    }
	    @Override
	    public void onFailure(Context context,Throwable e) {
	    	Log.i("----", "onFailure");
	    	WTProgressDialog.dismiss();
	    	// Transport errors go to the failure handler, which shows them as a toast when the
	    	// message is non-empty.
	    	onResponsFailed(actionTag, e.getLocalizedMessage());
	    }
	}
	/**
	 * One client per activity instance, shared by all postRequest overloads.
	 */
	AsyncHttpClient httpClient = new AsyncHttpClient();
	@SuppressWarnings("rawtypes")
	protected void postRequest(int actionTag,String httpURL,Map param){
		try {
			// The map becomes the request body as UTF-8 JSON. Java always supports UTF-8, so the
			// catch below does not run in practice.
			JSONObject jsonObject = new JSONObject(param);
			Log.i("postRequest", jsonObject.toString());
			
			// httpURL is appended to WTSettings.DEF_URL, so callers pass only the path.
			httpClient.post(context(),WTSettings.DEF_URL + httpURL, 
					new ByteArrayEntity(jsonObject.toString().getBytes("utf-8")), 
					"application/json", 
					new WelsafenBaseResponseHandler(context(), actionTag));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	@SuppressWarnings("rawtypes")
	protected void postRequest(int actionTag,String httpURL,Map param,InputStream iStream,long length){
		HttpPost toRequest = new HttpPost(WTSettings.DEF_URL + httpURL);
		InputStreamEntity entity  = null;
		if (null != iStream) {
			// With a null stream the entity stays null and the request is posted with that null
			// entity.
			entity  = new InputStreamEntity(iStream, length);
		}
		
		try {
			JSONObject jsonObject = (JSONObject)JsonUtil.object2Json(param);
			Log.i("postRequest", jsonObject.toString());
			// Parameters travel Base64-encoded in the POSTINFO header because the body carries the
			// stream. getBytes uses the platform default charset here, and if conversion throws,
			// the request is still sent without the header.
			toRequest.addHeader("POSTINFO",Base64.encode(jsonObject.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpClient.post(context(), toRequest, entity,new WelsafenBaseResponseHandler(context(),actionTag));
	}
	@SuppressWarnings("rawtypes")
	protected void postRequest(int actionTag,String httpURL,Map param,String iFilePath){
		HttpPost toRequest = new HttpPost( WTSettings.DEF_URL + httpURL);
		FileEntity  entity  = null;
		if (null != iFilePath) {
			File file = new File(iFilePath);
			// The file becomes the body with content type binary/octet-stream; as in the stream
			// overload, parameters go in the POSTINFO header.
			entity  = new FileEntity(file,"binary/octet-stream");
		}
		try {
			JSONObject jsonObject = (JSONObject)JsonUtil.object2Json(param);
			Log.i("postRequest", jsonObject.toString());
			toRequest.addHeader("POSTINFO",Base64.encode(jsonObject.toString().getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
		httpClient.post(context(), toRequest, entity,new WelsafenBaseResponseHandler(context(),actionTag));
	}
	@Override
	protected void onDestroy() {
		// The memory image cache is dropped before super.onDestroy.
		removeMemoryImageCache();
		super.onDestroy();
	}	
	protected void removeMemoryImageCache(){
		imageLoader.removeMemoryImageCatch();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 111111 with RESULT_AUTHORIZED marks a return from the Tencent authorization
        // screen, whose extras hold an OAuthV1 under "oauth". If accessToken throws, nothing is
        // stored: the unexchanged request token is no credential.
        if( (111111 == requestCode) && (QQAuthorizeActivity.RESULT_AUTHORIZED == resultCode)){
  
        	OAuthV1 oAuth=(OAuthV1) data.getExtras().getSerializable("oauth"); //获得OAuthV1认证实例
    		try{
    			oAuth=OAuthV1Client.accessToken(oAuth);//获取accessToken
    		}catch (Exception e) {
    			e.printStackTrace();
    			return;
    		}
    		
    		// The three values are stored together; UserWeiBoSettingActivity clears the same three
    		// to unlink Tencent.
    		WTSettings.instance().setQQTokenKey(oAuth.getOauthToken());
    		WTSettings.instance().setQQTokenSecret(oAuth.getOauthTokenSecret());
    		WTSettings.instance().setQQVerifier(oAuth.getOauthVerifier());
        }
	}
}
