/*
 * Shows a fixed four-row menu and opens a screen or a share dialog for the tapped row.
 * MoreListAdapter draws the rows purely from their position, and onListItemClick maps the same
 * positions to actions, so the order in both switches must stay aligned. Rows 0 to 2 start other
 * activities, while row 3 offers a choice between recommending the app by email or by SMS. When
 * this activity is hosted inside a parent activity, the back key is handed to that parent.
 */
package com.welsafen.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;

public final class MoreTabActivity extends WTBaseListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("更多");
		showRightNaviButton(null, false);
		listView.setAdapter(new MoreListAdapter());
		// Wrap-content height makes the list only as tall as its four rows instead of filling the
		// screen.
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onListItemClick(int position) {
		if (0 == position) {
			// The activity class comes from WTClassReflex.Class with the given name and the listed
			// class as its second argument; every row uses the same pattern.
			this.startActivity(new Intent(this, WTClassReflex.Class("AboutUsActivity", AboutUsActivity.class)));
		} else if (1 == position) {
			this.startActivity(new Intent(this, WTClassReflex.Class("FeedbackActivity", FeedbackActivity.class)));
		} else if (2 == position) {
			// WTWebViewActivity receives the page title and a relative web path through the title
			// and weburl extras.
			Intent intent = new Intent(this, WTClassReflex.Class("WTWebViewActivity", WTWebViewActivity.class));
			intent.putExtra("title", "使用帮助");
			intent.putExtra("weburl", "home/Help/help.html");
			startActivity(intent);		
		} else if(3 == position){
			CharSequence[] items = { "通过邮件分享", "通过短信分享"};
			new AlertDialog.Builder(inflater.getContext()).setTitle("分享方式")
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 of the dialog is email; any other choice goes to SMS.
							if (which == 0) {
								onEmailSharedEvent();
							} else {
								onSMSSharedEvent();
							}
						}
			}).create().show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside an activity group the parent receives the back key so it can decide what happens;
		// when the activity stands alone, the default handling applies.
		if(keyCode==KeyEvent.KEYCODE_BACK && getParent() != null){
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onEmailSharedEvent() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// The app name from resources is inserted into the share text, so the message follows
		// whatever app_name the build defines.
		String msg = String.format("“%s”手机客户端：出行旅游的必备应用！景点导游、优惠预订、游玩推荐、吃住行游购，一个不落下！免费下载地址：%s", getResources().getString(R.string.app_name), "www.travelapp.example");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "好应用推荐");
		// The message/rfc822 type limits the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "邮件方式分享给好友"));
	}
	
	private void onSMSSharedEvent() {
		// ACTION_SENDTO with an smsto: URI and no number opens a messaging app where the user
		// picks a recipient, with the text preloaded through sms_body.
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		String msg = String.format("“%s”手机客户端：出行旅游的必备应用！景点导游、优惠预订、游玩推荐、吃住行游购，一个不落下！免费下载地址：%s", getResources().getString(R.string.app_name), "www.travelapp.example");
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}
	
	/**
	 * Ignores the records list entirely; every row's icon and title come from its position.
	 */
	public class MoreListAdapter extends WTListBaseAdapter {

		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.icon_title, null);
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder holder) {
			ImageView image = (ImageView) holder.findViewById(R.id.image);
			TextView title = (TextView) holder.findViewById(R.id.title);
			switch (position) {
			case 0:
				image.setBackgroundResource(R.drawable.more_icon1);
				title.setText("关于我们");
				break;
			case 1:
				image.setBackgroundResource(R.drawable.more_icon2);
				title.setText("意见反馈");
				break;
			case 2:
				image.setBackgroundResource(R.drawable.more_icon3);
				title.setText("使用帮助");
				break;
			case 3:
				image.setBackgroundResource(R.drawable.more_icon4);
				title.setText("软件分享");
				break;
			}
		}

		@Override
		protected void initItemViewHolder(View itemView, int type, WTViewHolder holder) {
			holder.holderView(itemView.findViewById(R.id.image));
			holder.holderView(itemView.findViewById(R.id.title));		
		}
		
		@Override
		public int getCount() {
			// Fixed at four so the list always shows exactly the four menu rows that
			// onListItemClick handles.
			return 4;
		}
	}
}
