/*
 * Member home screen: a profile header row above two titled groups of counters and links, all
 * filled from one reply to the member lookup request. The reply is kept whole in resData, and
 * getUserInfo and getUserTags dig memberInfo and memberTag out of its "record" map. Both row
 * binding and the edit-button intent read from those two helpers. The section callbacks fix the
 * layout at seven rows, and itemSelectedAtIndexPath maps the same section and row pairs used when
 * binding to other screens. The right navigation button logs out by clearing the stored member
 * settings.
 */
package com.welsafen.activitys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norraria.activities.BetterActivityHelper;
import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.SectionListAdapter.IndexPath;
import com.welsafen.adapter.SectionListAdapter.SectionListAdapterAdapterDelegate;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserHomeActivity extends WTBaseListActivity implements SectionListAdapterAdapterDelegate {
	SectionListAdapter adapter = new SectionListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		showRightNaviButton("注销", true);
		setTitle("我的主页");

		listView = (RefreshableListView) findViewById(android.R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setRefreshable(false);

		adapter.delegate = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter.itemClickListener);

		// Posted after the adapter is wired; until the reply arrives getUserInfo returns null and
		// rows are bound without counter text.
		requestActivityData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refetches when the refresh flag is set or when no member is signed in (logout stores
		// -1); the flag is cleared once the request is posted.
		if (WTSettings.instance().isUserHomeActivityNeedRefresh() || WTSettings.instance().memberId() < 0) {
			requestActivityData();
			WTSettings.instance().setUserHomeActivityRefresh(false);
		}
	}

	@Override
	protected Boolean customManageResponsSuccess() {
		return true;
	}

	protected void requestActivityData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", new Integer(WTSettings.instance().memberId()));
		postRequest(0, "mobile/MemberMobile/getMemberById", params);
	}
	
	//WTBaseActivity,会员信息请求返回
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		// Replacing resData and notifying the adapter rebinds the rows, so the header and counters
		// pick up the new member data.
		this.resData = resData;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// When hosted inside a parent activity, the back key is handled by that parent's
		// onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public int sectionCount() {
		return 3;
	}

	@Override
	public int rowsInSection(int section) {
		// Section 0 holds the profile header alone, section 1 has two rows and section 2 has four,
		// seven in all; these counts must match the branches in initItemView and
		// itemSelectedAtIndexPath.
		return section == 0 ? 1 : (section == 1 ? 2 : 4);
	}

	@Override
	public boolean hasSectionTitle(int section) {
		// Only the header section goes without a title.
		return section != 0;
	}

	@Override
	public void itemSelectedAtIndexPath(IndexPath indexPath) {
		// Section 0 row 0 has no branch here, matching isNoneSelected; section 2 row 3 is the
		// sync-settings row.
		if(indexPath.section == 1 && indexPath.row == 0) {
			startActivity(new Intent(this, WTClassReflex.Class("UserSignedListActivity", UserSignedListActivity.class)));
		} else if(indexPath.section == 1 && indexPath.row == 1) {
			startActivity(new Intent(this, WTClassReflex.Class("UTicketHomeActivity", UTicketHomeActivity.class)));
		} else if(indexPath.section == 2 && indexPath.row == 0) {
			startActivity(new Intent(this, WTClassReflex.Class("UserCommentListActivity", UserCommentListActivity.class)));
		} else if(indexPath.section == 2 && indexPath.row == 1) {
			startActivity(new Intent(this, WTClassReflex.Class("UserImagesActivityEx", UserImagesActivity.class)));
		} else if(indexPath.section == 2 && indexPath.row == 2) {
			startActivity(new Intent(this, WTClassReflex.Class("UserWantGoListActivity", UserWantGoListActivity.class)));
		} else if(indexPath.section == 2 && indexPath.row == 3) {
			startActivity(new Intent(this, WTClassReflex.Class("UserWeiBoSettingActivity", UserWeiBoSettingActivity.class)));
		}
	}

	@Override
	public boolean isNoneSelected(IndexPath indexPath) {
		// The profile header is not selectable; its own edit button opens the editor instead.
		return indexPath.section == 0 && indexPath.row == 0;
	}

	/**
	 * Binds one icon_title row from its section and row. Counters appear only after member data
	 * has loaded, and each count key must be present, since toString() on a missing value throws.
	 */
	private void initItemView(IndexPath indexPath, WTViewHolder holder) {
		ImageView icon = (ImageView) holder.findViewById(R.id.image);
		TextView title = (TextView) holder.findViewById(R.id.title);
		TextView value = (TextView) holder.findViewById(R.id.value);
		
		Map<String, Object> userInfo = getUserInfo();
		if(indexPath.section == 1 && indexPath.row == 0) {
			icon.setBackgroundResource(R.drawable.userhome_icon1);
			title.setText("到此一游");
			
			if(userInfo != null) {
				value.setText(userInfo.get("memberSignCount").toString() + "次");
				value.setVisibility(View.VISIBLE);
			}
		} else if(indexPath.section == 1 && indexPath.row == 1) {
			icon.setBackgroundResource(R.drawable.userhome_icon2);
			title.setText("我的预订");
			
			if(userInfo != null) {
				value.setText(userInfo.get("orderTicketCount").toString() + "条");
				value.setVisibility(View.VISIBLE);
			}
		} else if(indexPath.section == 2 && indexPath.row == 0) {
			icon.setBackgroundResource(R.drawable.userhome_icon3);
			title.setText("我的点评");
			
			if(userInfo != null) {
				value.setText(userInfo.get("commentCount").toString() + "条");
				value.setVisibility(View.VISIBLE);
			}
		} else if(indexPath.section == 2 && indexPath.row == 1) {
			icon.setBackgroundResource(R.drawable.userhome_icon4);
			title.setText("我的图片");
			
			if(userInfo != null) {
				value.setText(userInfo.get("photoFileCount").toString() + "张");
				value.setVisibility(View.VISIBLE);
			}
		} else if(indexPath.section == 2 && indexPath.row == 2) {
			icon.setBackgroundResource(R.drawable.userhome_icon5);
			title.setText("我想去");
			
			if(userInfo != null) {
				value.setText(userInfo.get("beenCount").toString() + "次");
				value.setVisibility(View.VISIBLE);
			}
		} else {
			// Any other position, in practice section 2 row 3, shows a settings link with no
			// counter. Its value view is made invisible rather than gone, so it keeps its space.
			icon.setBackgroundResource(R.drawable.userhome_icon6);
			title.setText("同步设置");
			value.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Binds the profile header; every part stays untouched until getUserInfo and getUserTags
	 * return data.
	 */
	private void initHeaderView(WTViewHolder holder) {
		TextView nickNameText = (TextView) holder.findViewById(R.id.nickName);
		ImageView headerImage = (ImageView) holder.findViewById(R.id.header);
		ImageView sexImage = (ImageView) holder.findViewById(R.id.sexImage);
		TextView userLabels = (TextView) holder.findViewById(R.id.userLabels);
		
		final Map<String, Object> userInfo = getUserInfo();
		final ArrayList<Object> userTags = getUserTags();
		
		if(userInfo != null) {
			// The edit listener is attached only once member info exists, so before the reply this
			// code sets no listener on the button.
			holder.findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(inflater.getContext(), WTClassReflex.Class("UserInfoEditActivity", UserInfoEditActivity.class));
					
					intent.putExtra("hearUrl", userInfo.get("facePhotoUrl").toString());
					intent.putExtra("nickName", userInfo.get("nickName").toString());
					// A sex code below 2 counts as male, the same test that picks the header's sex
					// icon below.
					intent.putExtra("isMale", Integer.parseInt(userInfo.get("sex").toString()) < 2);
					
					if(userTags != null) {
						// Tag names are joined with "|" for the editor, and null entries are
						// skipped, e.g. A, null, B gives "A|B".
						String tags = "";
						for(Object userTag : userTags) {
							if(userTag != null) {
								if(tags.length() <= 0) {
									tags = ((Map<?,?>)userTag).get("tagName").toString();
								} else {
									tags += "|" + ((Map<?,?>)userTag).get("tagName").toString();
								}
							}
						}
						
						intent.putExtra("tags", tags);
					}
						
					startActivity(intent);
				}
			});
		}
		
		if(userInfo != null) {
			imageLoader.loadImage(userInfo.get("facePhotoUrl").toString(), headerImage);
			nickNameText.setText(userInfo.get("nickName").toString());
			if(Integer.parseInt(userInfo.get("sex").toString()) < 2)
				sexImage.setBackgroundResource(R.drawable.male);
			else
				sexImage.setBackgroundResource(R.drawable.female);
		}
		
		if(userTags != null) {
			// The displayed labels use two spaces as the separator instead, so the same tags read
			// "A  B".
			StringBuffer tags = new StringBuffer("");
			for(Object userTag : userTags) {
				if(userTag != null) {
					if(tags.length() <= 0) {
						tags.append(((Map<?,?>)userTag).get("tagName").toString());
					} else {
						tags.append("  " + ((Map<?,?>)userTag).get("tagName").toString());
					}
				}
			}
			userLabels.setText(tags);
		}
	}

	/**
	 * Returns record.memberInfo from the reply when both are maps, otherwise null, so callers need
	 * only one null check.
	 */
	private Map<String, Object> getUserInfo() {
		if(resData == null || resData.get("record") == null)
			return null;

		Object record = resData.get("record");
		if(record instanceof Map<?,?>) {
			Object memberInfo = ((Map<?,?>)record).get("memberInfo");  
			// The cast is unchecked: the map's keys are assumed to be strings.
			return memberInfo instanceof Map<?,?> ? (Map<String,Object>)memberInfo : null;
		} else {
			return null;
		}
	}
	
	private ArrayList<Object> getUserTags() {
		if(resData == null || resData.get("record") == null)
			return null;

		Object record = resData.get("record");
		if(record instanceof Map<?,?>) {
			Object memberTag = ((Map<?,?>)record).get("memberTag");  
			// A memberTag of any type other than ArrayList, including another List type, yields
			// null.
			return memberTag instanceof  ArrayList<?> ? (ArrayList<Object>)memberTag : null;
		} else {
			return null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login/register request is handled. Result codes 1 and 3 send the tab host to
		// its first tab, and any other code shows a login success notice.
		if(requestCode == WTSettings.LOGIN_REGISTER_REQUEST_CODE) {
			if(resultCode == 1 || resultCode == 3) {
				TabNexusActivity.getInstance().launchActivity(0);
			} else {
				newAlertDialog("消息提示", "登录成功").show();
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(IndexPath indexPath) {
		// A negative row gets type 0 and the section_header layout, the single section 0 row gets
		// the userhome_header layout, and every other row gets icon_title; e.g. section 2 row 1
		// gives 2.
		return (indexPath.row < 0) ? 0 : (indexPath.section == 0 ? 1 : 2);
	}

	@Override
	public View viewForType(int viewType) {
		return viewType == 0 ? inflater.inflate(R.layout.section_header, null) : 
			(1 == viewType ? inflater.inflate(R.layout.userhome_header, null) : 
				inflater.inflate(R.layout.icon_title, null));
	}

	@Override
	public void initViewHolder(int viewType, View view, WTViewHolder holder) {
		// Each type registers the view ids that its binding method later fetches through
		// holder.findViewById, so the two lists must be kept in step.
		if (viewType == 0) {
			holder.holderView(view.findViewById(R.id.text));
		} else if (1 == viewType) {
			holder.holderView(view.findViewById(R.id.nickName));
			holder.holderView(view.findViewById(R.id.header));
			holder.holderView(view.findViewById(R.id.sexImage));
			holder.holderView(view.findViewById(R.id.userLabels));
			holder.holderView(view.findViewById(R.id.editButton));
		} else {
			holder.holderView(view.findViewById(R.id.image));
			holder.holderView(view.findViewById(R.id.title));
			holder.holderView(view.findViewById(R.id.value));
		}
	}

	@Override
	public void initViewForRowAtIndexPath(IndexPath indexPath, int viewType, WTViewHolder holder) {
		// Type 1 is the profile header; every other type is bound as an icon_title row.
		if (1 == viewType) {
			initHeaderView(holder);
		} else {
			initItemView(indexPath, holder);
		}
	}

	@Override
	public void initViewForHeaderInSection(int section, int viewType, WTViewHolder holder) {
	}
	
	//注销按钮处理
	protected void onRightNaviButtonEvent() {
		OnClickListener l = new OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // BUTTON1 is the dialog's positive button; memberId -1 is what onResume treats as
                // signed out.
                if(whichButton == DialogInterface.BUTTON1) {
                	//注销
					WTSettings.instance().setMemberId(-1);
					WTSettings.instance().setUserName(null);
					WTSettings.instance().setPassWord(null);
					WTSettings.instance().setNickName(null);
					
					// Without a tab host instance, result code 1 is returned and this screen
					// finishes. Neither call returns early, so the third-party tokens below are
					// still cleared afterwards.
					if(TabNexusActivity.getInstance() != null) {
						TabNexusActivity.getInstance().launchActivity(0);
					} else {
						setResult(1);
						finish();
					}
					
					//第三方接口相应注销
					WTSettings.instance().setSinaAuthToken(null);
					WTSettings.instance().setSinaTokenSecret(null);
					WTSettings.instance().setSinaUid(null);
					WTSettings.instance().setQQTokenKey(null);
					WTSettings.instance().setQQTokenSecret(null);
					WTSettings.instance().setQQVerifier(null);
                }
            }
        };

		// Logout runs only from the positive button; the listener does nothing for any other
		// button.
		Dialog d = BetterActivityHelper.newYesNoDialog(this, "消息提示", "亲，你确定注销吗？", android.R.drawable.ic_dialog_info, l);
		d.show();
	}
}
