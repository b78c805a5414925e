/*
 * Hosts one of three embedded screens in a shared content area and switches between them from a
 * popup menu on the title. The routing and stop maps come in Baidu or Google form depending on
 * WTSettings, and the traffic guide screen has its own two-tab strip. showView starts the chosen
 * child through the LocalActivityManager under a fixed id, puts its window into bodyView and
 * records the current mode in activityType. Later button events find the child again by that same
 * id and forward the event to it. onCreate must build the quick-action list before the first
 * showView, which opens the routing map.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norraria.widgets.QuickAction;
import com.norraria.widgets.QuickActionList;
import com.norraria.widgets.QuickActionWidget;
import com.welsafen.R;
import com.welsafen.baidumap.BaiduMapBaseActivity;
import com.welsafen.baidumap.BaiduNaviMapActivity;
import com.welsafen.baidumap.BaiduStopMapActivity;
import com.welsafen.googlemap.GoogleMapBaseActivity;
import com.welsafen.googlemap.GoogleNaviMapActivity;
import com.welsafen.googlemap.GoogleStopMapActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.WTImageButton;

public class NaviHomeActivity extends WTBaseActivityGroup {
	/**
	 * Tracks which child is on screen. NoneActivityType only marks the state before the first
	 * showView, so that first call always takes a branch.
	 */
	enum ActivityType {
		NaviMapActivityType,
		StopMapActivityType,
		NaviTrafficActivity,
		NoneActivityType,
	}
	ActivityType activityType = ActivityType.NoneActivityType;
	RelativeLayout naviMoveLayout;
	WTImageButton naviAt;
	WTImageButton naviGo;
	ImageView naviLine;
	LinearLayout bodyView;
	QuickActionList mActionWidget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views looked up below (title arrow, tab strip, indicator line, content container)
		// all come from this layout.
		setContentView(R.layout.list_activity_layout);
		findViewById(R.id.titleArrow).setVisibility(View.VISIBLE);
		findViewById(R.id.titleTextLayout).setOnClickListener(mNaviButtonOnClickListener);
		setTitle("导航");
		naviMoveLayout = (RelativeLayout)findViewById(R.id.relayout2);
		naviAt = (WTImageButton)naviMoveLayout.findViewById(R.id.naviAt);
		naviAt.setOnClickListener(mNaviButtonOnClickListener);
		naviGo = (WTImageButton)naviMoveLayout.findViewById(R.id.naviGo);
		naviGo.setOnClickListener(mNaviButtonOnClickListener);
		naviLine = (ImageView)findViewById(R.id.naviLine);
		bodyView = (LinearLayout)findViewById(R.id.contentContainer);
		// Cleared so the container holds nothing but the child window that showView adds.
		bodyView.removeAllViews();
		prepareQuickActionGrid();
		showView(ActivityType.NaviMapActivityType);
	}

	private void showView(ActivityType type) {
		// Each branch runs only when the requested mode differs from the current one, so picking
		// the mode already shown does nothing.
		if (type == ActivityType.NaviMapActivityType && activityType != type) {
			Intent intent = new Intent();
			// The map provider is read on every switch, so a change in WTSettings takes effect the
			// next time a map mode is chosen.
			if (WTSettings.instance().isUseBaduMap()) {
				intent.setClass(this, WTClassReflex.Class("BaiduNaviMapActivity",BaiduNaviMapActivity.class));
			} else {
				intent.setClass(this, WTClassReflex.Class("GoogleNaviMapActivity",GoogleNaviMapActivity.class));
			}
			// hideTitleBar is passed to the child because this group draws the title itself.
			intent.putExtra("hideTitleBar", true);
			bodyView.removeAllViews();
			// The id given here is the one onRightNaviButtonEvent later uses to look up the child,
			// so the two strings must match.
			View view = getLocalActivityManager().startActivity("NaviMapActivity", intent).getDecorView();
			bodyView.addView(view);
			view.requestFocus(); 
			// Layout params are set after the view is added so the child window fills the
			// container in both directions.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			showRightNaviButton("线路", true);
			// The at/go tab strip belongs only to the traffic guide, so it is hidden in both map
			// modes.
			naviMoveLayout.setVisibility(View.GONE);
			setTitle("导航");
			activityType = ActivityType.NaviMapActivityType;
		} else if (type == ActivityType.StopMapActivityType && activityType != type) {
			Intent intent = new Intent();
			if (WTSettings.instance().isUseBaduMap()) {
				intent.setClass(this, WTClassReflex.Class("BaiduStopMapActivity",BaiduStopMapActivity.class));
			} else {
				intent.setClass(this, WTClassReflex.Class("GoogleStopMapActivity",GoogleStopMapActivity.class));
			}
			intent.putExtra("hideTitleBar", true);
			bodyView.removeAllViews();
			View view = getLocalActivityManager().startActivity("StopMapActivity", intent).getDecorView();
			bodyView.addView(view);
			view.requestFocus(); 
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			showRightNaviButton("线路", true);
			naviMoveLayout.setVisibility(View.GONE);
			setTitle("自驾助手");
			activityType = ActivityType.StopMapActivityType;
		} else if (type == ActivityType.NaviTrafficActivity && activityType != type) {
			Intent intent = new Intent(this, WTClassReflex.Class("NaviTrafficActivity",NaviTrafficActivity.class));
			intent.putExtra("hideTitleBar", true);
			bodyView.removeAllViews();
			// Started under the id that onOtherNaviButtonEvent uses to reach this child when a tab
			// is pressed.
			View view = getLocalActivityManager().startActivity("NaviTrafficActivity", intent).getDecorView();
			bodyView.addView(view);
			view.requestFocus(); 
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			showRightNaviButton("", false);
			// The tab strip is shown only in this mode, since its buttons forward to the traffic
			// guide child.
			naviMoveLayout.setVisibility(View.VISIBLE);
			setTitle("交通指南");
			activityType = ActivityType.NaviTrafficActivity;
		}
	}
	
	private void prepareQuickActionGrid() {
		// Popup entries are added in the same order in which the listener maps positions 0, 1 and
		// 2 to modes.
		mActionWidget = new QuickActionList(this);
		mActionWidget.addQuickAction(new QuickAction(null, "导航"));
		mActionWidget.addQuickAction(new QuickAction(null, "自驾助手"));
		mActionWidget.addQuickAction(new QuickAction(null, "交通指南"));	
		mActionWidget.setOnQuickActionClickListener(mActionListener);
	}
	
	/**
	 * Field initializers run before onCreate, so this listener already exists when
	 * prepareQuickActionGrid attaches it.
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			ActivityType acttype;
			if (position == 0) {
				acttype = ActivityType.NaviMapActivityType;
			} else if (position == 1) {
				acttype = ActivityType.StopMapActivityType;
			} else {
				// Any position other than 0 or 1 selects the traffic guide.
				acttype = ActivityType.NaviTrafficActivity;
			}
			showView(acttype);
		}
	};
	
	@Override
	protected void onRightNaviButtonEvent() {
		// The child id is chosen from activityType: the routing map uses NaviMapActivity,
		// otherwise StopMapActivity. The cast type follows the current map provider.
		if (WTSettings.instance().isUseBaduMap()) {
			((BaiduMapBaseActivity)getLocalActivityManager().getActivity(activityType == ActivityType.NaviMapActivityType ? "NaviMapActivity" : "StopMapActivity")).onRightNaviButtonEvent();
		} else {
			((GoogleMapBaseActivity)getLocalActivityManager().getActivity(activityType == ActivityType.NaviMapActivityType ? "NaviMapActivity" : "StopMapActivity")).onRightNaviButtonEvent();
		}
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View v) {
		if (v.getId() == R.id.titleTextLayout) {
			// The mode popup opens anchored to the tapped title area.
			mActionWidget.show(v);
		} else if (v.getId() == R.id.naviAt) {
			// The indicator line slides by the gap between the two tabs' left edges. With naviAt
			// at 40 and naviGo at 200, the offset is -160, so the line moves 160 pixels left of
			// its laid-out spot over 100 ms, and setFillAfter keeps it there.
			TranslateAnimation ta = new TranslateAnimation(0, naviAt.getLeft() - naviGo.getLeft(), 0, 0);
			ta.setInterpolator(new LinearInterpolator());       
			ta.setDuration(100);                      
			ta.setFillAfter(true);                     
			// After the slide starts, the tab id is forwarded to the embedded traffic guide, found
			// by its child id.
			naviLine.startAnimation(ta);
			((NaviTrafficActivity)getLocalActivityManager().getActivity("NaviTrafficActivity")).onOtherNaviButtonEvent(R.id.naviAt);
		} else if (v.getId() == R.id.naviGo) {
			// Runs the reverse slide, from that offset back to zero, returning the line to the
			// place the layout gave it before forwarding the naviGo id.
			TranslateAnimation ta = new TranslateAnimation(naviAt.getLeft() - naviGo.getLeft(), 0, 0, 0);
			ta.setInterpolator(new LinearInterpolator());       
			ta.setDuration(100);                      
			ta.setFillAfter(true);                     
			naviLine.startAnimation(ta);
			((NaviTrafficActivity)getLocalActivityManager().getActivity("NaviTrafficActivity")).onOtherNaviButtonEvent(R.id.naviGo);
		}
	}
	
}
