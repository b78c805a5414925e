/*
 * Hosts child activities inside one white full-screen LinearLayout through the group's
 * LocalActivityManager, starting with GridMenuActivity. addActivity replaces whatever is shown
 * with the decor view of the newly started activity. onKeyDown sends Back from any other child
 * back to the grid menu.
 */
package com.welsafen.activitys;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.welsafen.uikit.WTClassReflex;

/*
 * 景区服务主页
 * */

public class ZoneServicehomeActivity extends WTBaseActivityGroup{

	 LinearLayout bodyView ;
	 LocalActivityManager manager;  
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // This must run before setContentView, which is called below.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 manager = getLocalActivityManager();
		 bodyView = new LinearLayout(this);
		 bodyView.setBackgroundColor(Color.WHITE);
		
		 LayoutParams params  = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		 this.setContentView(bodyView,params);
		 
		 this.addActivity("gridMenuActivity", WTClassReflex.Class("GridMenuActivity", GridMenuActivity.class));
	 }
	 
	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		 
		Activity curActivity = this.manager.getCurrentActivity();
		
		Log.i("---onKeyDown",curActivity.getLocalClassName());
		// Back from a child other than the grid menu clears every hosted activity, restarts the
		// grid menu and consumes the key. Every other key, and Back on the grid menu, goes to the
		// parent.
		if(keyCode==KeyEvent.KEYCODE_BACK && !(curActivity instanceof GridMenuActivity)){
			this.manager.removeAllActivities();
			this.addActivity("gridMenuActivity", WTClassReflex.Class("GridMenuActivity", GridMenuActivity.class));
			return true;
		}
		return this.getParent().onKeyDown(keyCode, event);
	}
		
	 public void addActivity(String identName,Class activityClazz){
		 Intent intent = new Intent(this, activityClazz);
		 bodyView.removeAllViews();
		 Window w = manager.startActivity(identName, intent); 
		 View bodyV = w.getDecorView();
		 // A RelatedHomeActivity view is added with the LinearLayout's default parameters instead
		 // of filling the body.
		 if(activityClazz != WTClassReflex.Class("RelatedHomeActivity",RelatedHomeActivity.class)){
			 LayoutParams lParams = new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.FILL_PARENT);
			 bodyView.addView(bodyV,lParams);
		 }else{
			 bodyView.addView(bodyV);
		 }
		 bodyV.requestFocus();
	 }
	 
}
