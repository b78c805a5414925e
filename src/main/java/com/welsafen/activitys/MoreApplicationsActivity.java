/*
 * Shows a list of downloadable apps fetched from the server and starts installing the one the user
 * taps. onCreate sets up the base list, then requestActivityData posts the query. When
 * onResponsSuccess fires, it removes this app's own entry from getRecords() and hands that same
 * list to AppListAdapter. Rows and clicks both read the record maps by keys such as appName,
 * appPacketName, androidUrl and appFile. Each row shows an installed or install label based on
 * UpdateManager.appIsInstalled, and a tap on an installed app asks for confirmation before calling
 * installNewAPK.
 */
package com.welsafen.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norraria.activities.BetterActivityHelper;
import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.UpdateManager;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreApplicationsActivity extends WTBaseListActivity {
	
	/**
	 * Created at the end of onCreate and used by every click to download and install the chosen
	 * package.
	 */
	protected UpdateManager manager;
	
	protected WTListBaseAdapter adapter = new AppListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the base class already sees both flags as false during
		// its own setup.
		needMore = false;
		needSortByDistance = false;
		super.onCreate(savedInstanceState);
		setTitle("更多应用");
		showRightNaviButton("更新", false);
		listView.setAdapter(adapter);
		requestActivityData();
		manager = new UpdateManager(this, false);
	}
	
	@Override
	protected void onRightNaviButtonEvent() {

	}
	
	@Override
	protected void onListItemClick(int position) {
		final Map<String, Object> record = getRecords().get(position);
		// The overwrite prompt appears only when the record names a package and that package is on
		// the device; records without appPacketName install at once.
		if (record.containsKey("appPacketName") && UpdateManager.appIsInstalled(this, record.get("appPacketName").toString())) {
			BetterActivityHelper.newYesNoDialog(this, "消息提示", "亲，您的硬件上已安装了该应用，要覆盖吗？", android.R.drawable.ic_dialog_info, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// A download URL longer than five characters is used as it is. Anything
						// shorter falls back to the server base URL plus appFile without its first
						// character, so an appFile of "/apk/a.apk" becomes DEF_URL + "apk/a.apk".
						if (record.get("androidUrl").toString().length() > 5) {
							manager.installNewAPK(record.get("androidUrl").toString(), record.get("appName").toString());
						} else {
							manager.installNewAPK(WTSettings.DEF_URL + record.get("appFile").toString().substring(1), record.get("appName").toString());
						}		
					}
				}
			}).show();	
		} else {
			if (record.get("androidUrl").toString().length() > 5) {
				manager.installNewAPK(record.get("androidUrl").toString(), record.get("appName").toString());
			} else {
				manager.installNewAPK(WTSettings.DEF_URL + record.get("appFile").toString().substring(1), record.get("appName").toString());
			}	
		}	
	}
	
	protected void requestActivityData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Posted as request tag 0; onResponsSuccess does not look at the tag, so every success
		// reloads this list.
		params.put("type", new Integer(2));
		postRequest(0, "mobile/Destmobile/getAppInfoList", params);
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		ArrayList<Map<String, Object>> records = getRecords();
		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited. A record whose package matches this app's, ignoring case, is dropped so the app
		// never offers to install itself.
		for (int i = records.size() - 1; i >= 0; --i) {
			if (records.get(i).containsKey("appPacketName") && records.get(i).get("appPacketName").toString().equalsIgnoreCase(getPackageName())) {
				records.remove(i);
			}
		}
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 123 refreshes the rows, which makes each row's installed label be
		// checked again.
		if (requestCode == 123) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads rows from the activity's getRecords() rather than a copy, so a row position indexes
	 * the same list the click handler uses.
	 */
	public class AppListAdapter extends WTListBaseAdapter {

		@Override
		protected View createItemView(int type) {
			return inflater.inflate(R.layout.applistrow, null);
		}

		@Override
		protected void initItemView(int position, int type, WTViewHolder holder) {
			Map<String, Object> map = getRecords().get(position);
			TextView appName = (TextView)  holder.findViewById(R.id.appName);
			ImageView appIcon = (ImageView) holder.findViewById(R.id.appIcon);
			TextView appDetail = (TextView) holder.findViewById(R.id.appDetail);
			TextView state = (TextView) holder.findViewById(R.id.state);
			appName.setText(map.get("appName").toString());
			if (map.containsKey("picPath")) {
				imageLoader.loadImage(map.get("picPath").toString(), appIcon);
			}
			appDetail.setText(map.get("remark").toString());
			// Checked on every bind, so a row's label follows the device state whenever it scrolls
			// into view or the list is refreshed.
			if (map.containsKey("appPacketName") && UpdateManager.appIsInstalled(inflater.getContext(), map.get("appPacketName").toString())) {
				state.setTextColor(0xFF959595);
				state.setText("已安装");
			} else {
				state.setTextColor(0xFFFF7200);
				state.setText("马上安装");
			}
		}

		@Override
		protected void initItemViewHolder(View itemView, int type, WTViewHolder holder) {
			// The four views stored here are the ones initItemView later fetches by id.
			holder.holderView(itemView.findViewById(R.id.appIcon));
			holder.holderView(itemView.findViewById(R.id.appName));
			holder.holderView(itemView.findViewById(R.id.appDetail));	
			holder.holderView(itemView.findViewById(R.id.state));		
		}
	}
}
