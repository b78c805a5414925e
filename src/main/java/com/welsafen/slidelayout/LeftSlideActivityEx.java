/*
 * A variant of the left menu that drops the login/user-home row, so section 0 has only home,
 * visitor comments and the visited-spots list. It overrides the row count, the labels and the tap
 * handling and inherits everything else from LeftSlideActivity: the layout and width setup, the
 * section header, the view types, the sharing intents and onActivityResult. The row numbers in the
 * three overrides must stay in step, since every section-0 row after the first moves up by one
 * compared with the parent.
 */
package com.welsafen.slidelayout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norraria.R;
import com.welsafen.activitys.AboutUsActivity;
import com.welsafen.activitys.CommentHomeActivity;
import com.welsafen.activitys.FeedbackActivity;
import com.welsafen.activitys.MoreApplicationsActivity;
import com.welsafen.activitys.SignedHomeActivity;
import com.welsafen.activitys.WTWebViewActivity;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

public class LeftSlideActivityEx extends LeftSlideActivity {

	public LeftSlideActivityEx() {
	}
	
	/**
	 * Returns 3 for section 0 and 5 for any other section, matching the branches below; adding a
	 * row means changing this count and both overrides together.
	 */
	public int rowsInSection(int section) {
		switch (section) {
		case 0:
			return 3;
		default:
			return 5;
		}
	}
	
	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type,
			WTViewHolder vh) {
		// R here is imported from another package than the parent's, so the title id must also
		// exist there for the holder lookup to find it.
		TextView text = (TextView)vh.findViewById(R.id.title);
		if (indexPath.section == 0 && indexPath.row == 0) {
			text.setText("首页");
		} else if (indexPath.section == 0 && indexPath.row == 1) {
			text.setText("游客点评");
		} else if (indexPath.section == 0 && indexPath.row == 2) {
			text.setText("他们来过");
		} else if (indexPath.section == 1 && indexPath.row == 0) {
			text.setText("关于我们");
		} else if (indexPath.section == 1 && indexPath.row == 1) {
			text.setText("意见反馈");
		}  else if (indexPath.section == 1 && indexPath.row == 2) {
			text.setText("软件分享");
		} else if (indexPath.section == 1 && indexPath.row == 3) {
			text.setText("使用帮助");
		}  else if (indexPath.section == 1 && indexPath.row == 4) {
			text.setText("更多应用");
		}
	}
	
	/**
	 * Row 1 now opens the comments and row 2 the spot listing; the section-1 actions are the same
	 * as in the parent.
	 */
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
		if (indexPath.section == 0 && indexPath.row == 0) {
			((SlideUIActivity)getParent()).onLeftNaviButtonEvent();
		} else if (indexPath.section == 0 && indexPath.row == 1) {
			Intent commentIntent = new Intent(this, WTClassReflex.Class("CommentHomeActivity", CommentHomeActivity.class));
			startActivity(commentIntent);
		} else if (indexPath.section == 0 && indexPath.row == 2) {
			Intent defaultLocationIntent = new Intent(this,  WTClassReflex.Class("SignedHomeActivity", SignedHomeActivity.class));
			Bundle bundle = new Bundle();
			bundle.putBoolean("isHiddenPrice", true);
			int [] types = new int[5];
			types[0] = 1;
			types[1] = 2;
			types[2] = 3;
			types[3] = 4;
			types[4] = 5;
			bundle.putIntArray("types", types);
			bundle.putBoolean("notChangeToMap", true);

			// The id key and the interface path are chosen by the same build flag as in the parent
			// and must agree.
			if (WTSettings.instance().isDestVersion()) {
				bundle.putInt("destId", WTSettings.instance().defaultDestId());
				bundle.putString("interface", "mobile/Destmobile/getDestZoneOfSpotList");
			} else {
				bundle.putInt("zoneId", WTSettings.instance().defaultSenceId());
				bundle.putString("interface", "mobile/ZoneMobile/getZoneOfSpotList");
			}
			defaultLocationIntent.putExtras(bundle);
			startActivity(defaultLocationIntent);
		} else if (indexPath.section == 1 && indexPath.row == 0) {
			startActivity(new Intent(this, WTClassReflex.Class("AboutUsActivity", AboutUsActivity.class)));
		} else if (indexPath.section == 1 && indexPath.row == 1) {
			startActivity(new Intent(this,  WTClassReflex.Class("FeedbackActivity", FeedbackActivity.class)));
		} else if (indexPath.section == 1 && indexPath.row == 2) {
			CharSequence[] items = {"通过邮件分享", "通过短信分享"};
			new AlertDialog.Builder(this).setTitle("分享方式").setItems(items, 
					new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						onEmailSharedEvent();
					} else {
						onSMSSharedEvent();
					}
				}
			}).create().show();
		} else if (indexPath.section == 1 && indexPath.row == 3) {
			Intent intent = new Intent(this, WTClassReflex.Class("WTWebViewActivity", WTWebViewActivity.class));
			intent.putExtra("title", "使用帮助");
			String notesurl;
			if (WTSettings.instance().isDestVersion()) {
				// The id becomes the last path segment, e.g. zone build with id 7 gives
				// "mobile/destmobile/help/zoneId/7".
				notesurl = String.format("%s/%d", "mobile/destmobile/help/destId", WTSettings.instance().defaultDestId());
			} else {
				notesurl = String.format("%s/%d", "mobile/destmobile/help/zoneId", WTSettings.instance().defaultSenceId());
			}
			intent.putExtra("weburl", notesurl);
			startActivity(intent);
		} else if (indexPath.section == 1 && indexPath.row == 4) {
			Intent intent = new Intent(this, WTClassReflex.Class("MoreApplicationsActivity", MoreApplicationsActivity.class));
			startActivity(intent);
		}
	}
	
}
