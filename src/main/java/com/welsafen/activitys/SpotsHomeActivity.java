/*
 * Hosts either a spot list or a spot map inside its own body container, swapping between them as
 * embedded child activities of this activity group. It starts on the map. One shared click
 * listener flips to the other view, and activityType records which child is showing so the
 * listener knows which way to switch. The list uses this activity's title bar, while the map hides
 * that bar and has its own right button wired to the same listener.
 */
package com.welsafen.activitys;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.baidumap.BaiduSpotsMapActivity;
import com.welsafen.googlemap.GoogleSpotsMapActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

public class SpotsHomeActivity extends ActivityGroup {

	enum ActivityType
	{
		ListType,
		MapType,
	}

	LinearLayout bodyView;
	RelativeLayout titleLayout;
	ActivityType activityType;
	Button rightNaviButton;
	/**
	 * Toggles on each click: any state other than ListType leads to the list, and ListType leads
	 * back to the map.
	 */
	View.OnClickListener mNaviButtonOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			boolean isList = false;
			if (activityType != ActivityType.ListType) {
				isList = true;
			}
			showView(isList);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.list_activity_layout);
        titleLayout = (RelativeLayout)findViewById(R.id.title);
		titleLayout.findViewById(R.id.leftBtn).setVisibility(View.GONE);
		rightNaviButton = (Button) titleLayout.findViewById(R.id.rightBtn);
		rightNaviButton.setOnClickListener(mNaviButtonOnClickListener);
		rightNaviButton.setText("地图");
        bodyView = (LinearLayout)findViewById(R.id.contentContainer);
        showView(false);
    }

    /**
     * Each branch clears the body before attaching the new child's window, so only one child view
     * is attached at a time. The children are keyed by the ids "list" and "map" in the local
     * activity manager.
     */
    private void showView(boolean isList) {
    	if (isList){
    		((TextView)titleLayout.findViewById(R.id.TitleText)).setText("景点列表");
    		titleLayout.setVisibility(View.VISIBLE);
    		Intent intent = new Intent(SpotsHomeActivity.this,WTClassReflex.Class("SpotsListActivity", SpotsListActivity.class));
            intent.putExtra("layout", R.layout.list_layout);
            // Both screens request nothing without spot types: this home shows the sights.
            intent.putExtra("types", new int[] { 1 });
            bodyView.removeAllViews();
            View v = getLocalActivityManager().startActivity("list", intent).getDecorView();  
            bodyView.addView(v);  
            v.requestFocus();
            activityType = ActivityType.ListType;
    	}else {
    		titleLayout.setVisibility(View.GONE);
			Intent intent = new Intent();
			if (WTSettings.instance().isUseBaduMap()) {
				intent.setClass(SpotsHomeActivity.this,WTClassReflex.Class("BaiduSpotsMapActivity", BaiduSpotsMapActivity.class));
			}else {
				intent.setClass(SpotsHomeActivity.this,WTClassReflex.Class("GoogleSpotsMapActivity", GoogleSpotsMapActivity.class));
			}
			// With extras the map shows its list button only when asked to.
			intent.putExtra("types", new int[] { 1 }).putExtra("canChangeToList", true);
			bodyView.removeAllViews();
			View v = getLocalActivityManager().startActivity("map", intent).getDecorView();
			bodyView.addView(v);
			v.requestFocus();
			// The title bar is hidden in map mode, so the toggle has to be hooked to the map's own
			// right button to get back to the list.
			v.findViewById(R.id.rightBtn).setOnClickListener(mNaviButtonOnClickListener);
			activityType = ActivityType.MapType;
		}
    }
    
    /**
     * When this group is nested in a parent such as a tab host, Back is handed up so the parent
     * decides what happens; otherwise default handling applies.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent()!=null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	};
}
