/*
 * Sectioned, expandable list of photo albums in one of two modes chosen by the "photoType" extra.
 * ZonePhotos (0, also the default) groups spots under zones; any other value groups them under
 * spot types. requestSectionListData posts the request for the section headers, and
 * requestSectionData posts one section's rows. Both send destId to Destmobile endpoints and read
 * sections back through getRecords(). Each section map is expected to carry header counts and a
 * "record" list of row maps. Headers and rows show a name plus a count line built from "picNum"
 * and "360picNum". Choosing a row opens that spot's gallery for a result.
 */
package com.welsafen.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter.IndexPath;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotosAlbumActivity extends WTBaseExpandListActivity {

	/**
	 * These values match the "photoType" extra. Because the extra defaults to 0, a missing extra
	 * means ZonePhotos.
	 */
	public static final int MerchantPhotos = 1;
	public static final int ZonePhotos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (this.getIntent().getIntExtra("photoType", 0) == ZonePhotos) {
			setTitle("景点图片");
		} else {
			setTitle("商户图集");
		}
	}

	@Override
	public void itemSelectedAtIndexPath(IndexPath indexPath) {
		// Row data sits in the section map under "record". The section index picks the map and the
		// row index picks the entry in that list.
		ArrayList<Map<String, Object>> records = (ArrayList<Map<String, Object>>) getRecords()
				.get(indexPath.section).get("record");
		Map<String, Object> record = records.get(indexPath.row);

		Intent intent = new Intent(this, WTClassReflex.Class(
				"SpotPicturesGalleryActivity",
				SpotPicturesGalleryActivity.class));
		// spotId is parsed from its string form, so a non-numeric value throws
		// NumberFormatException.
		intent.putExtra("spotId",
				Integer.parseInt(record.get("spotId").toString()));
		intent.putExtra("spotName", record.get("spotName").toString());
		// The "usePicture" flag is passed on to the gallery only when this activity received it as
		// true.
		if (getIntent().getBooleanExtra("usePicture", false) == true) {
			intent.putExtra("usePicture", new Boolean(true));
		}

		// Request code 100 is the one onActivityResult checks below.
		this.startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only in usePicture mode is a successful gallery result handed to the parent activity,
		// which then finishes. This requires the activity to be hosted inside a parent.
		if (getIntent().getBooleanExtra("usePicture", false) == true
				&& requestCode == 100 && resultCode == Activity.RESULT_OK) {
			this.getParent().setResult(Activity.RESULT_OK, data);
			this.getParent().finish();
		}
	}

	@Override
	protected int getListCellTypeCount() {
		return 1;
	}

	@Override
	protected int getListCellType(IndexPath indexPath) {
		// Every row gets the same type, matching the single expand_row layout inflated below.
		return 1;
	}

	@Override
	protected View getListCellView(int cellType) {
		return inflater.inflate(R.layout.expand_row, null);
	}

	@Override
	protected void initListCellViewHolder(int cellType, View cellView,
			WTViewHolder viewHolder) {
		// Both text views are registered on the holder so the row and header setup can fetch them
		// with viewHolder.findViewById.
		viewHolder.holderView(cellView.findViewById(R.id.title));
		viewHolder.holderView(cellView.findViewById(R.id.subTitle));
	}

	@Override
	public void initViewForRowAtIndexPath(IndexPath indexPath, int cellType,
			WTViewHolder viewHolder) {
		// The photoType extra is read again on each bind rather than being stored in a field.
		if (this.getIntent().getIntExtra("photoType", 0) == ZonePhotos) {
			destInitViewForRowAtIndexPath(indexPath, cellType, viewHolder);
		} else {
			merchantInitViewForRowAtIndexPath(indexPath, cellType, viewHolder);
		}
	}

	private void destInitViewForRowAtIndexPath(IndexPath indexPath,
			int cellType, WTViewHolder viewHolder) {
		TextView descTextView = (TextView) viewHolder.findViewById(R.id.title);
		TextView subtitleTextView = (TextView) viewHolder
				.findViewById(R.id.subTitle);

		ArrayList<Map<String, Object>> records = (ArrayList<Map<String, Object>>) getRecords()
				.get(indexPath.section).get("record");
		Map<String, Object> record = records.get(indexPath.row);

		// The counts arrive as strings. For example, "12" and "3" give "12张图片 3张全景", while a
		// panorama count of 0 shows just "12张图片".
		int photoNum = Integer.parseInt(record.get("picNum").toString());
		int photoNum360 = Integer.parseInt(record.get("360picNum").toString());
		descTextView.setText(record.get("spotName").toString());
		if (photoNum360 > 0) {
			subtitleTextView.setText(String.format("%d张图片 %d张全景", photoNum,
					photoNum360));
		} else {
			subtitleTextView.setText(String.format("%d张图片", photoNum));
		}

	}

	/**
	 * Merchant rows read the same keys (spotName, picNum, 360picNum) as zone rows. Only the header
	 * setup differs between the two modes.
	 */
	private void merchantInitViewForRowAtIndexPath(IndexPath indexPath,
			int cellType, WTViewHolder viewHolder) {
		TextView descTextView = (TextView) viewHolder.findViewById(R.id.title);
		TextView subtitleTextView = (TextView) viewHolder
				.findViewById(R.id.subTitle);

		ArrayList<Map<String, Object>> records = (ArrayList<Map<String, Object>>) getRecords()
				.get(indexPath.section).get("record");
		Map<String, Object> record = records.get(indexPath.row);

		int photoNum = Integer.parseInt(record.get("picNum").toString());
		int photoNum360 = Integer.parseInt(record.get("360picNum").toString());
		descTextView.setText(record.get("spotName").toString());
		if (photoNum360 > 0) {
			subtitleTextView.setText(String.format("%d张图片 %d张全景", photoNum,
					photoNum360));
		} else {
			subtitleTextView.setText(String.format("%d张图片", photoNum));
		}
	}

	@Override
	protected void initViewForHeaderInSection(int section,
			TextView descTextView, TextView subtitleTextView) {
		if (this.getIntent().getIntExtra("photoType", 0) == ZonePhotos) {
			destInitViewForHeaderInSection(section, descTextView,
					subtitleTextView);
		} else {
			merchantInitViewForHeaderInSection(section, descTextView,
					subtitleTextView);
		}
	}

	private void destInitViewForHeaderInSection(int section,
			TextView descTextView, TextView subtitleTextView) {
		Map<String, Object> secData = getRecords().get(
				section);

		int photoNum = Integer.parseInt(secData.get("picNum").toString());
		int photoNum360 = Integer.parseInt(secData.get("360picNum")
				.toString());
		// Zone-mode headers are named by zoneName, and their counts come from the section map
		// itself, not from its rows.
		descTextView.setText(secData.get("zoneName").toString());
		if (photoNum360 > 0) {
			subtitleTextView.setText(String.format("%d张图片 %d张全景", photoNum,
					photoNum360));
		} else {
			subtitleTextView.setText(String.format("%d张图片", photoNum));
		}
	}

	private void merchantInitViewForHeaderInSection(int section,
			TextView descTextView, TextView subtitleTextView) {
		Map<String, Object> secData = getRecords().get(
				section);

		int photoNum = Integer.parseInt(secData.get("picNum").toString());
		int photoNum360 = Integer.parseInt(secData.get("360picNum")
				.toString());
		// Merchant-mode headers are named by spotTypeName instead of zoneName.
		descTextView.setText(secData.get("spotTypeName").toString());
		if (photoNum360 > 0) {
			subtitleTextView.setText(String.format("%d张图片 %d张全景", photoNum,
					photoNum360));
		} else {
			subtitleTextView.setText(String.format("%d张图片", photoNum));
		}
	}

	@Override
	protected boolean isListCellSelectable(IndexPath indexPath) {
		return true;
	}

	@Override
	protected void requestSectionListData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Both modes send the default destination id, and the mode only picks the endpoint.
		params.put("destId", new Integer(WTSettings.instance()
				.defaultDestId()));

		if (this.getIntent().getIntExtra("photoType", 0) == ZonePhotos) {
			// The section-list request is posted with SECTION_TAG as its first argument, whereas
			// per-section requests pass the section index.
			postRequest(SECTION_TAG, "mobile/Destmobile/getDestZonePhotoList",
					params);
		} else {
			postRequest(SECTION_TAG, "mobile/Destmobile/getDestSpotTypeList",
					params);
		}
	}

	@Override
	protected void requestSectionData(int section) {
		Map<String, Object> secData = getRecords().get(
				section);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("destId", new Integer(WTSettings.instance()
				.defaultDestId()));

		if (this.getIntent().getIntExtra("photoType", 0) == ZonePhotos) {
			// In zone mode the section's own zoneId selects the rows. In merchant mode the zone is
			// the default scene id and the section supplies spotTypeId.
			params.put("zoneId",
					new Integer(Integer.parseInt(secData.get("zoneId").toString())));

			postRequest(section, "mobile/Destmobile/getDestZoneSpotPhotoList",
					params);
		} else {
			params.put("zoneId", new Integer(WTSettings.instance()
					.defaultSenceId()));
			params.put("spotTypeId",
					new Integer(secData.get("spotTypeId").toString()));

			postRequest(section, "mobile/Destmobile/getDestSpotTypePhotoList",
					params);
		}

	}
}
