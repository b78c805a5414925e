/*
 * Shows a three-row settings list where the user turns syncing to Sina and Tencent Weibo on or
 * off, with an explanatory footer row. Each row checkbox carries its row position as a tag. Its
 * clicks go through the base class's shared navigation listener to onOtherNaviButtonEvent, which
 * starts an authorization when the account is not linked or asks to unlink it when it is. Sina
 * results come back through the WeiboDelegate callbacks and Tencent results through
 * onActivityResult. Both refresh the adapter so each checkbox re-reads its state from WTSettings.
 */
package com.welsafen.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTSettings;
import com.welsafen.weibo.QQAuthorizeActivity;
import com.welsafen.weibo.WeiboManager;

public final class UserWeiBoSettingActivity  extends WTBaseListActivity implements WeiboManager.WeiboDelegate{
	/**
	 * Set in onCreate. The delegate callbacks and onActivityResult call notifyDataSetChanged on it
	 * so each row re-reads its checked state from WTSettings.
	 */
	WTListBaseAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//navi
		showRightNaviButton("", false);
		// A String argument selects the base class's setTitle(String), which writes the TitleText
		// view, over Activity.setTitle(CharSequence).
		setTitle("同步设置");
		
		//data
		listView.setRefreshable(false);
		listView.setAdapter((adapter=new WeiBoSettingAdapter(this)));
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onWeiboAuthorizedSuccess(WeiboManager.AuthorizedWeiboType type) {
		// Called through the WeiboManager.WeiboDelegate interface after the Sina authorization
		// started in onOtherNaviButtonEvent; the refresh makes the checkbox show the stored
		// result.
		adapter.notifyDataSetChanged();
		Toast.makeText(this, "新浪微博认证成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboAuthorizedError(WeiboManager.AuthorizedWeiboType type, String errorMsg) {
		adapter.notifyDataSetChanged();
		Toast.makeText(this, "新浪微博认证失败！", Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onOtherNaviButtonEvent(View source) {
		// Only checkboxes are handled here. The row checkboxes arrive here because their id is
		// neither leftBtn nor rightBtn, so the shared listener passes them on as other views.
		if( source instanceof CheckBox ){
			final CheckBox  ck = (CheckBox) source;
			// The tag is the row position set in initItemView: 0 is Sina, 1 is Tencent.
			int  tag =Integer.parseInt(ck.getTag().toString());
			if(!WTSettings.instance().isSinaAuthorized() && (0 == tag) ){
				// The click has already flipped the box, so it is set back to unchecked until
				// authorization succeeds and an adapter refresh re-reads the flag.
				ck.setChecked(false);
				WeiboManager.AuthorizeWeibo(this,WeiboManager.AuthorizedWeiboType.AuthorizedWeibo_SinaType);
			}else if(!WTSettings.instance().isTencentAuthorized() &&  (1 == tag)  ){
				ck.setChecked(false);
				Intent i = new Intent(this,QQAuthorizeActivity.class);
				// 111111 is the request code that onActivityResult, both here and in
				// WTBaseActivity, tests for the Tencent result.
				startActivityForResult(i,111111);
			}else if(WTSettings.instance().isSinaAuthorized() && (0 == tag) ){
				// Kept checked while the dialog is open; only the positive button unchecks it, so
				// cancelling leaves sync on.
				ck.setChecked(true);
				newDialog("解除同步到新浪微博","解除同步后您的动态将不能同步发送到新浪微博","解除","取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// newDialog gives both buttons this listener, so the negative button has
						// to be filtered out here.
						if(which == DialogInterface.BUTTON_POSITIVE){
							ck.setChecked(false);
							//清除新浪
							WTSettings.instance().setSinaAuthToken(null);
							WTSettings.instance().setSinaTokenSecret(null);
							WTSettings.instance().setSinaUid(null);
						}
					}
				}).show();
			}else if(WTSettings.instance().isTencentAuthorized()  &&  (1 == tag)  ){
				ck.setChecked(true);
				newDialog("解除同步到腾讯微博","解除同步后您的动态将不能同步发送到腾讯微博","解除","取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							ck.setChecked(false);
							WTSettings.instance().setQQTokenKey(null);
							WTSettings.instance().setQQTokenSecret(null);
							WTSettings.instance().setQQVerifier(null);
						}
					}
				}).show();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first. In WTBaseActivity it exchanges and stores the Tencent token, so the
		// refresh below reads the new state.
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result, including a cancelled authorization, shows the failure
		// toast.
		if( (111111 == requestCode) && (QQAuthorizeActivity.RESULT_AUTHORIZED == resultCode)){
			Toast.makeText(this, "腾讯微博认证成功！", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "腾讯微博认证失败！", Toast.LENGTH_SHORT).show();
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Rows 0 and 1 are the Sina and Tencent checkbox rows; row 2 is the footer text.
	 */
	public class WeiBoSettingAdapter extends WTListBaseAdapter{
		WeiboManager.WeiboDelegate mDelegate;
		public WeiBoSettingAdapter(WeiboManager.WeiboDelegate d) {
			super();
			mDelegate = d;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows 0 and 1 share view type 0 and row 2 gets type 1, matching the two types
			// reported by getViewTypeCount.
			return ((position<2)?0:1);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		protected View createItemView(int viewType) {
			View v = null;
			if( viewType == 0){
				v = inflater.inflate( R.layout.user_weibo_synch_row,null);
			}else{
				// The footer is a vertical LinearLayout with a one-pixel grey line above the
				// title_value layout.
				v = new LinearLayout(inflater.getContext());
				((LinearLayout)v).setOrientation(LinearLayout.VERTICAL);
				View spline = new View(inflater.getContext());
				spline.setBackgroundColor(0xffc9c9c9);
				((LinearLayout)v).addView(spline,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
				// Inflating with a root attaches title_value to the LinearLayout and returns that
				// LinearLayout, so v still holds the whole footer.
				v = inflater.inflate( R.layout.title_value,(LinearLayout)v);
				v.findViewById(R.id.itemArrow).setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		public boolean isEnabled(int position) {
			// Row 2 is not enabled, so the footer does not react to list item clicks.
			return (2 != position);
		}

		@Override
		protected void initItemView(int position, int viewType, WTViewHolder viewHolder) {
			if( position < 2){
				ImageView image = (ImageView)viewHolder.findViewById(R.id.image);
				TextView  title =(TextView)viewHolder.findViewById(R.id.title);
				CheckBox  checkBox= (CheckBox)viewHolder.findViewById(R.id.checkBox);
				if( position == 0 ){
					checkBox.setChecked(WTSettings.instance().isSinaAuthorized());
				}else if( 1 == position ){
					checkBox.setChecked(WTSettings.instance().isTencentAuthorized());
				}
				// Read back with Integer.parseInt(getTag().toString()) in onOtherNaviButtonEvent,
				// so it must stay the row position.
				checkBox.setTag(new Integer(position));
				checkBox.setOnClickListener(mNaviButtonOnClickListener);
				if( position == 0 ){
					title.setText("同步到新浪微博");
					image.setBackgroundResource(R.drawable.sina_icon);
				}else{
					title.setText("同步到腾讯微博");
					image.setBackgroundResource(R.drawable.tencen_icon);
				}
			}else{
				TextView txt =(TextView)viewHolder.findViewById(R.id.title);
				((TextView)viewHolder.findViewById(R.id.value)).setVisibility(View.GONE);
				txt.setTextColor(0xff959595);
				// A large maximum line count lets the footer text wrap without being cut short.
				txt.setMaxLines(2000);
				txt.setText("开启同步功能，将您的旅行经历和新鲜事分享到其他网站，让那里的朋友时刻分享到您的旅途。");
			}
		}

		@Override
		protected void initItemViewHolder(View v, int viewType,	WTViewHolder viewHolder) {
			// Registers exactly the ids that initItemView looks up for each view type, so the two
			// methods must change together.
			if(viewType == 0){
				viewHolder.holderView(v.findViewById(R.id.image));
				viewHolder.holderView(v.findViewById(R.id.title));
				viewHolder.holderView(v.findViewById(R.id.checkBox));
			}else{
				viewHolder.holderView(v.findViewById(R.id.value));
				viewHolder.holderView(v.findViewById(R.id.title));
			}
		}
	}
	/**
	 * Builds a dialog that back or an outside touch cannot dismiss, with one listener for both
	 * buttons. Callers must check which button was pressed and call show themselves.
	 */
	public AlertDialog newDialog(String dialogTitle,String screenMessage,String okText,String cancelText,DialogInterface.OnClickListener confirmClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setPositiveButton(okText, confirmClickListener);
		builder.setNegativeButton(cancelText, confirmClickListener);
		builder.setTitle(dialogTitle);
		builder.setMessage(screenMessage);

		return builder.create();
	}
}
