/*
 * Presents the specialty product list as a full-height search window with list_layout, a visible
 * cancel button and an input prefilled from the searchText extra. onSearchRequest sends the
 * product name and the default zone id with action tag 0. Both the parent's data requests and the
 * search button (for non-empty text) call it. Replies come back through onResponsSuccess into the
 * adapter.
 */
package com.welsafen.search_result;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.activitys.SpecialtyListActivity;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.HashMap;
import java.util.Map;

public final class SpecialtySearchListDialog extends SpecialtyListActivity {
	String searchText;

	/**
	 * Always uses list_layout regardless of the id passed in, then shows the cancel button.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.list_layout);
		findViewById(R.id.cancelBtn).setVisibility(View.VISIBLE);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchText = getIntent().getStringExtra("searchText");
		inputField.setText(searchText);

		// Stretches the window to the screen height.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WTToolkit.getScreenHeight(this);
		getWindow().setAttributes(lp);
		findViewById(R.id.cancelBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		ImageButton searchButton = (ImageButton) this.findViewById(R.id.searchButton);
	 	searchButton.setOnClickListener(new View.OnClickListener() {

	 		@Override
	 		public void onClick(View v) {
	 			String searchText = inputField.getText().toString();
	 			// Empty input gets a toast instead of a request.
	 			if(searchText!=null && searchText.length()>0){
	 				onSearchRequest(searchText);
	 			}else{
	 				Toast.makeText(SpecialtySearchListDialog.this, "亲，搜索的内容不能为空！", Toast.LENGTH_SHORT).show();
	 			}
	 		}
	 		
	 	});
		listView.removeFooterView(footLayout);
	}

	/**
	 * start is unused; every load searches for the searchText the activity was started with.
	 */
	@Override
	protected void requestActivityData(int start) {
		onSearchRequest(getIntent().getStringExtra("searchText"));
	}

	private void onSearchRequest(String searchInfo) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends productName plus the default zone id from WTSettings to the local product list
		// endpoint.
		params.put("productName", searchInfo);
		params.put("zoneId",
				new Integer(WTSettings.instance().defaultSenceId()));
		postRequest(0,
				"mobile/LocalProductMobile/getZoneLocalProductList", params);
	}

	@Override
	protected Boolean customManageResponsSuccess() {
		return true;
	}

	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		// Stores the reply in resData, gives getRecords() to the adapter and refreshes the list.
		this.resData = resData;
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
	}

}
