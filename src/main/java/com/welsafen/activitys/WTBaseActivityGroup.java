/*
 * Counterpart of WTBaseActivity for ActivityGroup screens, with the same theme and orientation
 * setup, title bar wiring and JSON requests but no action tags, image loader or custom success
 * hook. Clicks on leftBtn, rightBtn and other views go to the three overridable hooks. postRequest
 * sends the map as a JSON body, and its handler routes the reply to onResponsSuccess or
 * onResponsFailed.
 */
package com.welsafen.activitys;

import android.app.ActivityGroup;
import android.content.Context;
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
import com.welsafen.R;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTProgressDialog;
import com.welsafen.uikit.WTSettings;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WTBaseActivityGroup extends ActivityGroup{
	/**
	 * Replaced by the res map of every successful reply that has no msg.
	 */
	protected Map<String, Object>  resData;
	protected LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the window is created with this theme.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		inflater = LayoutInflater.from(this);
		
	}
	public void setContentView(int layoutResID) {
		// Unlike WTBaseActivity, only the listener is attached here; WTToolkit.addClickScop is not
		// called.
		super.setContentView(layoutResID);
		try {
				if (findViewById(R.id.leftBtn)!= null) {
					findViewById(R.id.leftBtn).setOnClickListener(mNaviButtonOnClickListener);
				}
				if (findViewById(R.id.rightBtn) != null) {
					findViewById(R.id.rightBtn).setOnClickListener(mNaviButtonOnClickListener);
				}
		} catch (NullPointerException e) {

		}
	}
	
	/**
	 * As a String overload it is chosen over Activity.setTitle(CharSequence) for String arguments;
	 * null becomes empty text.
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
	protected void showRightNaviButton(String title, boolean isVisible){
		try {
			Button b = (Button) findViewById(R.id.rightBtn);
			b.setText((title == null)?"":title);
			b.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);	
		} catch (NullPointerException e) {
			
		}
	}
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
	/**
	 * Empty by default; subclasses override it to use the parsed res map.
	 */
	protected void onResponsSuccess(Map<String, Object> data) {
		
	}
	protected void onResponsSuccess(String msg){
		if( msg != null && msg.length() > 0 ){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	protected void onResponsFailed(String msg){
        if( msg != null && msg.length() > 0 ){
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
	public class WelsafenBaseResponseHandler extends JsonHttpResponseHandler{
		public WelsafenBaseResponseHandler(Context context) {
			super(context);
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
	    	WTProgressDialog.dismiss();
	    	Log.i("--resposeData1--", responseData.toString());
	    	try {
	        	Map<String,Object> jsonMap = JsonUtil.json2Map(responseData);
				Map<String,Object> resMap = (Map<String,Object>)jsonMap.get("res");
				// Same rule as WTBaseActivity: a missing code or 0 means success, and any other
				// number sends res.msg to onResponsFailed.
				if(jsonMap.containsKey("code") && (Integer.parseInt(jsonMap.get("code").toString())) != 0){
					onResponsFailed(resMap.get("msg").toString());
	        	}else{
	        		if(resMap.get("msg") != null){
	        			onResponsSuccess(resMap.get("msg").toString());
	        		}else{
	        			// resData is always replaced here, since this class has no hook to skip
	        			// it.
	        			resData = resMap;
	        			onResponsSuccess(resMap);
	        		}
	        	}
			} catch (JSONException e) {
				// A reply that cannot be converted is only logged, and no hook runs.
				e.printStackTrace();
			}
	    }
	    @Override
	    public void onFailure(Context context,Throwable e) {
	    	WTProgressDialog.dismiss();
	    	// Transport errors go to the failure handler and show as a toast when the message is
	    	// non-empty.
	    	onResponsFailed(e.getLocalizedMessage());
	    }
	}
	AsyncHttpClient httpClient = new AsyncHttpClient();
	@SuppressWarnings({ "rawtypes", "deprecation" })
	protected void postRequest(String httpURL,Map param){
		try {
			JSONObject jsonObject = new JSONObject(param);
			Log.i("postRequest", jsonObject.toString());
			
			// The parent activity, not this group, is passed as context to both the client and the
			// response handler.
			httpClient.post(this.getParent(),WTSettings.DEF_URL + httpURL, 
					new ByteArrayEntity(jsonObject.toString().getBytes("utf-8")), 
					"application/json", 
					new WelsafenBaseResponseHandler(this.getParent()));	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
}
