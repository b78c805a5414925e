/*
 * Turns the shared spot list into a search screen: paging is enabled, prices are hidden, and the
 * search button opens SearchSpotSearchDialog. requestActivityData builds one request body per page
 * and posts it to either the destination endpoint or the zone endpoint, depending on the app
 * settings.
 */
package com.welsafen.activitys;

import android.os.Bundle;

import com.welsafen.search_result.SearchSpotSearchDialog;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 景点搜索列表
 *
 */
public class SearchSpotListActivity extends SpotsListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the parent's setup
        // runs.
        needMore = true;
        
        super.onCreate(savedInstanceState);
        setTitle("景点搜索");
        
        isHiddenPrice = true;
        
        this.searchClass = WTClassReflex.Class("SearchSpotSearchDialog", SearchSpotSearchDialog.class);
    }

    @Override
    protected void requestActivityData(int page) {
        Map<String,Object> body = new HashMap<String,Object>();
        
        // Spot types 1 through 5 are all requested together in one list.
        JSONArray types = new JSONArray();
        types.put(1);
        types.put(2);
        types.put(3);
        types.put(4);
        types.put(5);
        
        body.put("nowPage", new Integer(page));
        body.put("types", types);
        
        // Destination builds send destId to the destination endpoint; otherwise zoneId goes to the
        // zone endpoint. Both send the same page and types.
        if(WTSettings.instance().isDestVersion()){
            body.put("destId", new Integer(WTSettings.instance().defaultDestId()));
            postRequest(0, "mobile/Destmobile/getDestZoneOfSpotList", body);
        }else{
            body.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
            postRequest(0, "mobile/ZoneMobile/getZoneOfSpotList", body);
        }
    }
}
