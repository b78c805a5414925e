/*
 * Lists recommended routes grouped by zone, as sections that expand. `requestSectionListData`
 * posts for the zones of the default destination under `SECTION_TAG`. `requestSectionData` posts
 * for one zone's routes, tagged with that section's index. Each section map in `getRecords()` is
 * read for `zoneId`, `zoneName`, `lineNum` and a "record" list of route maps. Headers, rows and
 * row taps all read from these maps, and a tap opens the route detail screen.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter.IndexPath;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecommendHomeActivity extends WTBaseExpandListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("游玩推荐");
	}

	@Override
	public void itemSelectedAtIndexPath(IndexPath indexPath)
	{		
		// The section map gives the zone id; its "record" list, indexed by row, gives the tapped
		// route.
		Map<String,Object> secData = getRecords().get(indexPath.section);
		ArrayList<Map<String,Object>> records = (ArrayList<Map<String,Object>>)secData.get("record");
		Map<String,Object> record = records.get(indexPath.row);
		
		Intent intent = new Intent(inflater.getContext(),WTClassReflex.Class("RouteDetailActivity",RouteDetailActivity.class));
		// Ids are parsed from `toString()`, so either a number or a numeric string works, e.g.
		// "12" or 12 both give 12.
		intent.putExtra("zoneId", Integer.parseInt(secData.get("zoneId").toString()));
		intent.putExtra("lineId", Integer.parseInt(record.get("lineId").toString()));
		intent.putExtra("title", record.get("lineName").toString());
		startActivity(intent);
	}

	@Override
	protected int getListCellTypeCount()
	{
		return 1;
	}
	
	@Override
	protected int getListCellType(IndexPath indexPath)
	{
		// With a single cell type, every row is built from `expand_row` and holds the same two
		// views.
		return 1;
	}
	
	@Override
	protected View getListCellView(int cellType)
	{
		return inflater.inflate(R.layout.expand_row, null);
	}
	
	@Override
	protected void initListCellViewHolder(int cellType, View view, WTViewHolder viewHolder)
	{
		viewHolder.holderView(view.findViewById(R.id.title));
		viewHolder.holderView(view.findViewById(R.id.subTitle));
	}

	@Override
	public void initViewForRowAtIndexPath(IndexPath indexPath, int cellType, WTViewHolder viewHolder)
	{
		TextView title = (TextView) viewHolder.findViewById(R.id.title);
		TextView subTitle = (TextView) viewHolder.findViewById(R.id.subTitle);
		ArrayList<Map<String,Object>> records = (ArrayList<Map<String,Object>>)getRecords().get(indexPath.section).get("record");
		title.setText(records.get(indexPath.row).get("lineName").toString());
	}

	@Override
	protected void initViewForHeaderInSection(int section, TextView title, TextView subTitle)
	{
		Map<String,Object> secData = getRecords().get(section);
		title.setText(secData.get("zoneName").toString());
		// For example, `lineNum` 3 shows "有3条线路".
		subTitle.setText(String.format("有%s条线路", WTToolkit.trimNull(secData.get("lineNum").toString())));
	}

    @Override
    protected boolean isListCellSelectable(IndexPath indexPath)
    {
        return true;
    }

	@Override
	protected void requestSectionListData()
	{
    	Map<String,Object> params = new HashMap<String,Object>();
    	params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
    	// `SECTION_TAG` marks the zone-list reply apart from the per-section replies, which carry
    	// their section index as tag.
    	postRequest(SECTION_TAG, "mobile/Destmobile/getDestZoneListLineNum", params);
	}
	
	@Override
	protected void requestSectionData(int section)
	{
		Map<String,Object> secData = getRecords().get(section);
		Map<String,Object> params = new HashMap<String,Object>();
    	params.put("destId", new Integer(WTSettings.instance().defaultDestId()));
    	params.put("zoneId", new Integer( Integer.parseInt(secData.get("zoneId").toString()) ));
    	// The section index is the tag, so the route list can be matched to the zone it was asked
    	// for.
    	postRequest(section, "mobile/Destmobile/getDestZoneLineList", params);
	}
}
