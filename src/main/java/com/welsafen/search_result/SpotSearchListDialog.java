/*
 * Runs the spots list as a full-height search window whose request is built from the launching
 * intent's extras. Those extras supply an optional destId, an optional zoneId, the required types
 * array and an optional endpoint. Parent data requests and non-empty search button presses both go
 * through onSearchRequest with action tag 0. Replies replace the adapter's records.
 */
package com.welsafen.search_result;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class SpotSearchListDialog extends SpotsListActivity {
	String searchText;
	
	/**
	 * Inflates list_layout no matter which id is passed, then reveals the cancel button.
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
	    
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.height = WTToolkit.getScreenHeight(this);
	    getWindow().setAttributes(lp);
	    findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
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
	 			// Blank text shows a toast and sends nothing.
	 			if(searchText!=null && searchText.length()>0){
	 				onSearchRequest(searchText);
	 			}else{
	 				Toast.makeText(SpotSearchListDialog.this, "亲，搜索的内容不能为空！", Toast.LENGTH_SHORT).show();
	 			}
	 		}
	 		
	 	});
	    listView.removeFooterView(footLayout);

	  }
	  
	/**
	 * The offset is ignored; each load reruns the search with the intent's searchText.
	 */
	@Override
	protected void requestActivityData(int start) {
		onSearchRequest(getIntent().getStringExtra("searchText"));
	}
	
	private void onSearchRequest(String searchInfo){
		Bundle extras = getIntent().getExtras();
		// With no extras at all, nothing is sent and no message is shown.
		if(extras!=null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("spotName", searchInfo);
			// -1 is the default, so a missing or non-positive destId leaves the key out.
			int destId = extras.getInt("destId", -1);
			if(destId>0){
				params.put("destId", new Integer(destId));
			}
			int zoneId = extras.getInt("zoneId", -1);
			// A missing or non-positive zoneId falls back to the default zone from WTSettings.
			if(zoneId > 0){
				params.put("zoneId", new Integer(zoneId));
			}else{
				params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
			}
			
			int[] types = extras.getIntArray("types");
			// The types array is required; without it only a toast is shown. For example, extras
			// destId=7 and types {1,3} give spotName, destId 7, the default zoneId and types
			// [1,3], posted to the ZoneMobile endpoint.
			if(types!=null){
				JSONArray datatypes = new JSONArray();
				for(int i=0;i<types.length;i++){
					datatypes.put(types[i]);
				}
				params.put("types", datatypes);
				// An "interface" extra replaces the default spot list endpoint.
				if(extras.getString("interface")!=null){
					postRequest(0,extras.getString("interface").toString() , params);
				}else{
					postRequest(0,"mobile/ZoneMobile/getZoneOfSpotList" , params);
				}
			}else{
				Toast.makeText(this, "无景点类型参数", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	protected Boolean customManageResponsSuccess() {
		return true;
	}

	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		// Puts the reply in resData before loading getRecords() into the adapter and notifying it.
		this.resData = resData;
		adapter.setRecords(getRecords());
		adapter.notifyDataSetChanged();
		

	}

}
