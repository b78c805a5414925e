/*
 * Hosts three child activities (left menu, center content and right menu) inside a SlideLayout,
 * each started through the local activity manager with its decor view added to a matching
 * container. The SlideLayout calls back through the delegate methods to hide the side containers,
 * to enable or disable the center view tree, and to ask whether a touch falls on the view flow.
 * The title bar buttons in the center child scroll the layout left or right. The back key asks for
 * confirmation before finishing, and destroying the activity opens the home screen and ends the
 * process.
 */
package com.welsafen.slidelayout;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.norraria.activities.BetterActivityHelper;
import com.welsafen.R;
import com.welsafen.activitys.WTBaseActivityGroup;
import com.welsafen.uikit.UpdateManager;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.viewflow.ViewFlow;

/**
 * Activity作为视图容器使用
 */
public class SlideUIActivity extends WTBaseActivityGroup implements SlideLayout.SlideLayoutDelegate
{
	private SlideLayout mSlideLayout;
	private ViewFlow viewFlow;
	LinearLayout title;
	LinearLayout centerRootView;
	UpdateManager mUpdateManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme is applied before super.onCreate and setContentView so the window is built
		// with it.
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	    setContentView(R.layout.sm_slide_face);
	    
	    mSlideLayout = (SlideLayout)findViewById(R.id.slide_layout);
	    // Registers this activity as the delegate, so the SlideLayout's hide, enable and touch
	    // callbacks reach the methods below.
	    mSlideLayout.setOnHideDelegate(this);
	    
	    // One MATCH_PARENT params object is shared by all three embedded decor views, so each view
	    // fills its container.
	    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    //LEFT
	    LinearLayout leftRootView = (LinearLayout)findViewById(R.id.leftContainer);
	    Intent leftIntent = new Intent(this, WTClassReflex.Class("LeftSlideActivity",LeftSlideActivity.class));
		// The id "leftMenu" is the key onResume later passes to getActivity, so both strings must
		// stay the same.
		Window leftWindow = getLocalActivityManager().startActivity("leftMenu", leftIntent);
		View leftView = leftWindow.getDecorView();
		leftRootView.addView(leftView, lp);
	    
		//CENTER
		centerRootView = (LinearLayout)findViewById(R.id.centerContainer);
		Intent centerIntent = new Intent(this, WTClassReflex.Class("CenterSlideActivity",CenterSlideActivity.class));
		Window centerWindow = getLocalActivityManager().startActivity("centerMenu", centerIntent);
	    View centerView = centerWindow.getDecorView();
	    centerRootView.addView(centerView, lp);
	    
	    // These lookups search the center child's view tree, not this activity's layout, so they
	    // work only after the center activity has started.
	    viewFlow = (ViewFlow)centerView.findViewById(R.id.viewflow);
	    title = (LinearLayout)centerView.findViewById(R.id.titleFrame);
	    // Both buttons share the listener inherited from the base class.
	    title.findViewById(R.id.leftBtn).setOnClickListener(mNaviButtonOnClickListener);
	    title.findViewById(R.id.rightBtn).setOnClickListener(mNaviButtonOnClickListener);
	    //RIGHT
	    LinearLayout rightRootView = (LinearLayout)findViewById(R.id.rightContainer);
	    Intent rightIntent = new Intent(this, WTClassReflex.Class("RightSlideActivity",RightSlideActivity.class));
		Window rightWindow = getLocalActivityManager().startActivity("rightMenu", rightIntent);
		View rightView = rightWindow.getDecorView();
		rightRootView.addView(rightView, lp);
		
		mUpdateManager = new UpdateManager(this,true);
	}

	@Override
	public void willHideLeftLayout(boolean hiddenFlag) {
		// True maps to GONE, which takes the container out of layout entirely, and false maps to
		// VISIBLE.
		findViewById(R.id.leftContainer).setVisibility(hiddenFlag ? View.GONE : View.VISIBLE);
	}

	@Override
	public void willHideRightLayout(boolean hiddenFlag) {
		findViewById(R.id.rightContainer).setVisibility(hiddenFlag ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean hasInterceptTouchEvent(MotionEvent event) {
		return viewFlow.isTouched(event);
	}

	@Override
	public void onLeftNaviButtonEvent()
	{
		mSlideLayout.scrollToLeft();
	}
	
	@Override
	protected void onRightNaviButtonEvent()
	{
		mSlideLayout.scrollToRight();
	}
	
	/**
	 * Works depth-first: the view is set first, then every child of a ViewGroup. For example, a
	 * layout holding one button is set first, then the button.
	 */
	private void enableDisableView(View view, boolean enabled) {  
		view.setEnabled(enabled);
		if ( view instanceof ViewGroup ) 
		{
			ViewGroup group = (ViewGroup)view;
			for ( int idx = 0 ; idx < group.getChildCount() ; idx++ )
			{
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}
	
	@Override
	public void willCenterLayoutEnable(boolean enable)
	{
		enableDisableView(centerRootView,enable);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The key is consumed at once, before the user answers, and only the positive button
			// finishes the activity.
			BetterActivityHelper.newYesNoDialog(this, "消息提示", "您要退出吗？",android.R.drawable.ic_dialog_info, new DialogInterface.OnClickListener() 
			{

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which)
					{
					case DialogInterface.BUTTON_POSITIVE:
						SlideUIActivity.this.finish();
						break;
					default:
						break;
					}

				}

			}).show();

			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The cast assumes the child started as "leftMenu" is a LeftSlideActivity, and its data is
		// refreshed on each resume.
		LeftSlideActivity act = (LeftSlideActivity)getLocalActivityManager().getActivity("leftMenu"); 
		act.notifyDataSetChanged();
		
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After teardown, the home screen is launched as a new task, and System.exit then ends the
		// whole process, including the child activities.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		System.exit(0);
	}
}
