/*
 * Builds the left slide-out menu as a two-section list: a main section of four rows and a "more"
 * section of five rows, the second one under a header. SectionListAdapter calls back into this
 * activity through its delegate methods to get the row counts, the view types, the inflated views
 * and the labels, and to report taps. Each tap starts another activity, asks the parent slide
 * container to close the menu, or opens a share dialog. The login row's label depends on
 * WTSettings.memberId(), so the list is refreshed in onResume and after the login or user-home
 * activities return.
 */
package com.welsafen.slidelayout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.activitys.AboutUsActivity;
import com.welsafen.activitys.CommentHomeActivity;
import com.welsafen.activitys.FeedbackActivity;
import com.welsafen.activitys.LoginOrRegisterActivity;
import com.welsafen.activitys.MoreApplicationsActivity;
import com.welsafen.activitys.SignedHomeActivity;
import com.welsafen.activitys.UserHomeActivity;
import com.welsafen.activitys.WTBaseListActivity;
import com.welsafen.activitys.WTWebViewActivity;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

public class LeftSlideActivity extends WTBaseListActivity implements
		SectionListAdapter.SectionListAdapterAdapterDelegate {

	public LeftSlideActivity() {
		
	}

	ListView listView;
	/**
	 * Created with the activity, but it only gets its delegate and its ListView in onCreate, so
	 * nothing uses it before then.
	 */
	SectionListAdapter adapter = new SectionListAdapter();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_left);
		// 让右边空白区域占据总宽度的18%.
		int screenWidth = WTToolkit.getScreenWidth(this);
		View view = findViewById(R.id.blankView);
		// The float 0.18f is widened to double and the product is truncated, e.g. a 1080-pixel
		// screen gives 1080 × 0.18000000715 ≈ 194.4, so 194 pixels.
		view.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * (double) 0.18f), LinearLayout.LayoutParams.FILL_PARENT));

		listView = (ListView) findViewById(android.R.id.list);
		// The delegate must be set before the adapter is attached, because the adapter gets its
		// counts and views from these callbacks.
		adapter.delegate = this;
		listView.setOnItemClickListener(adapter.itemClickListener);
		listView.setAdapter(adapter);
	}
	
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Re-binding on every resume lets row 1 switch between the login label and the nickname when
	 * the login state changed elsewhere.
	 */
	protected void onResume(){
		super.onResume();
		notifyDataSetChanged();
	}

	// List adapter delegate

	public int sectionCount() {
		return 2;
	}

	/**
	 * The counts must match the branches in initViewForRowAtIndexPath and itemSelectedAtIndexPath:
	 * section 0 has rows 0–3 and every other section has rows 0–4.
	 */
	public int rowsInSection(int section) {
		switch (section) {
		case 0:
			return 4;
		default:
			return 5;
		}
	}

	public boolean hasSectionTitle(int indexSection) {
		// Only section 1 gets a header, so initViewForHeaderInSection is only asked about section
		// 1.
		return indexSection != 0;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(SectionListAdapter.IndexPath indexPath) {
		// A negative row marks a header row, type 0, which viewForType pairs with the
		// section_header layout; every real row is type 1.
		if (indexPath.row < 0)
			return 0;
		return 1;
	}

	public View viewForType(int type) {
		if (type == 0)
			return inflater.inflate(R.layout.section_header, null);
		else
			return inflater.inflate(R.layout.sm_menu_item, null);
	}

	/**
	 * The ids held here are the ones initViewForRowAtIndexPath (title) and
	 * initViewForHeaderInSection (text) later look up through the holder, so a layout change must
	 * keep these ids in step.
	 */
	public void initViewHolder(int type, View v, WTViewHolder vh) {

		if (type == 0) {
			vh.holderView(v.findViewById(R.id.text));
		} else {
			vh.holderView(v.findViewById(R.id.title));
			vh.holderView(v.findViewById(R.id.listarrow));
		}

	}

	public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type,
			WTViewHolder vh) {
		TextView text = (TextView)vh.findViewById(R.id.title);
		if (indexPath.section == 0 && indexPath.row == 0) {
			text.setText("首页");
		} else if (indexPath.section == 0 && indexPath.row == 1) {
			// A negative memberId counts as logged out, so the row offers login; otherwise it
			// shows the stored nickname.
			if (WTSettings.instance().memberId() < 0) {
				text.setText("登录");
			} else {
				text.setText(WTSettings.instance().nickName());
			}
		} else if (indexPath.section == 0 && indexPath.row == 2) {
			text.setText("游客点评");
		} else if (indexPath.section == 0 && indexPath.row == 3) {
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

	public void initViewForHeaderInSection(int indexSection, int type,
			WTViewHolder vh) {
		TextView text = (TextView)vh.findViewById(R.id.text);
		text.setTextColor(Color.parseColor("#ffffff"));
		text.setBackgroundColor(Color.parseColor("#535353"));
		text.setText("更多");
	}

	/**
	 * A section-0, row-0 tap casts getParent() to SlideUIActivity, so this activity must be hosted
	 * inside one or the cast fails.
	 */
	public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
		if (indexPath.section == 0 && indexPath.row == 0) {
			((SlideUIActivity)getParent()).onLeftNaviButtonEvent();
		} else if (indexPath.section == 0 && indexPath.row == 1) {
			if (WTSettings.instance().memberId() < 0) {
				// Started for a result so that onActivityResult can refresh the list and go on to
				// the user home after a successful login.
				Intent loginIntent = new Intent(this, WTClassReflex.Class("LoginOrRegisterActivity", LoginOrRegisterActivity.class));
				this.startActivityForResult(loginIntent, WTSettings.LOGIN_REGISTER_REQUEST_CODE);
			} else {
				Intent userIntent = new Intent(this, WTClassReflex.Class("UserHomeActivity", UserHomeActivity.class));
				this.startActivityForResult(userIntent, WTSettings.USERHOME_REQUEST_CODE);
			}
			
		} else if (indexPath.section == 0 && indexPath.row == 2) {
			Intent commentIntent = new Intent(this, WTClassReflex.Class("CommentHomeActivity", CommentHomeActivity.class));
			startActivity(commentIntent);
		} else if (indexPath.section == 0 && indexPath.row == 3) {
			Intent defaultLocationIntent = new Intent(this,  WTClassReflex.Class("SignedHomeActivity", SignedHomeActivity.class));
			Bundle bundle = new Bundle();
			bundle.putBoolean("isHiddenPrice", true);
			// Passes type codes 1 through 5 to SignedHomeActivity.
			int [] types = new int[5];
			types[0] = 1;
			types[1] = 2;
			types[2] = 3;
			types[3] = 4;
			types[4] = 5;
			bundle.putIntArray("types", types);
			bundle.putBoolean("notChangeToMap", true);

			// The listing is keyed either by destination or by zone, and the keys and the
			// interface path sent with it must agree.
			if (WTSettings.instance().isDestVersion()) {
				bundle.putInt("destId", WTSettings.instance().defaultDestId());
				bundle.putString("interface", "mobile/Destmobile/getDestZoneOfSpotList");
			} else {
				bundle.putInt("zoneId", WTSettings.instance().defaultSenceId());
				bundle.putString("interface", "mobile/ZoneMobile/getZoneOfSpotList");
			}
			defaultLocationIntent.putExtras(bundle);
			startActivity(defaultLocationIntent);
		}  else if (indexPath.section == 1 && indexPath.row == 0) {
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
				// The configured id is appended as a path segment, e.g. destId 12 gives
				// "mobile/destmobile/help/destId/12".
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

	public boolean isNoneSelected(SectionListAdapter.IndexPath indexPath) {
		return false;
	}
	
	/**
	 * Doesn't call super, so the default Activity key handling is skipped; returning false reports
	 * every key as unhandled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}
	
	protected void onEmailSharedEvent() {
		// The message/rfc822 type limits the chooser to apps that accept mail.
		Intent email = new Intent(Intent.ACTION_SEND);
		String textStr = String.format("“%s”手机客户端：出行旅游的必备应用！景点导游、优惠预订、游玩推荐、吃住行游购，一个不落下！免费下载地址：%s", getResources().getString(R.string.app_name), "www.download-site.example");
		email.putExtra(Intent.EXTRA_TEXT, textStr);
		email.putExtra(Intent.EXTRA_SUBJECT, "好应用推荐");

		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "邮件方式分享给好友"));
	}

	protected void onSMSSharedEvent() {
		// The empty smsto: URI leaves the recipient to be chosen in the messaging app, which reads
		// the text from the sms_body extra.
		Intent smsto = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		String textStr = String.format("“%s”手机客户端：出行旅游的必备应用！景点导游、优惠预订、游玩推荐、吃住行游购，一个不落下！免费下载地址：%s", getResources().getString(R.string.app_name), "www.download-site.example");
		smsto.putExtra("sms_body", textStr);
		startActivity(smsto);
	}
	
	// 1000: login/register, 1001: user home
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Result code 3 from login counts as success: the list is refreshed so row 1 shows the
	    // nickname, and the user home opens.
	    if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE && resultCode == 3) {
	    	adapter.notifyDataSetChanged();
	    	Intent userIntent = new Intent(this, WTClassReflex.Class("UserHomeActivity", UserHomeActivity.class));
			this.startActivityForResult(userIntent, WTSettings.USERHOME_REQUEST_CODE);
	    } else if (requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE) {
	    	if (2 == resultCode) {
    			Toast.makeText(this, "登录或注册失败，请稍后再试！", Toast.LENGTH_SHORT).show();
    		}
	    } else if (requestCode == WTSettings.USERHOME_REQUEST_CODE && resultCode == 1) {
	    	adapter.notifyDataSetChanged();
	    }
    }
	
}
