/*
 * Turns the loaded records into an expandable section list, where each entry of getRecords() is a
 * section whose header row shows or hides that section's own "record" rows. onCreate binds the
 * adapter and asks the subclass for the section list. A reply tagged SECTION_TAG replaces resData
 * and resets each section's isExpand, isLoaded and isLoading flags. A reply tagged with a section
 * index stores that section's rows and expands it. The adapter's delegate callbacks read those
 * flags to count rows and draw headers, and its click listener sends header taps to
 * sectionSelected and row taps to itemSelectedAtIndexPath.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.SectionListAdapter.IndexPath;
import com.welsafen.adapter.SectionListAdapter.SectionListAdapterAdapterDelegate;
import com.welsafen.adapter.WTViewHolder;

import java.util.ArrayList;
import java.util.Map;

public abstract class WTBaseExpandListActivity extends WTBaseListActivity implements
		SectionListAdapterAdapterDelegate {
	/**
	 * Action tag for the section list request; onResponsSuccess treats every other tag as an index
	 * into getRecords(), so a section request must use its section index as its tag.
	 */
	public static final int SECTION_TAG = 24621;

	ExpandSectionListAdapter adapter = new ExpandSectionListAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The delegate must be set before the list is bound, because the adapter's isEnabled and
		// click listener call into it.
		adapter.delegate = this;
		// This replaces the item click listener that super.onCreate installed, so onListItemClick
		// is not called on this screen and taps go through the adapter's listener.
		listView.setOnItemClickListener(adapter.itemClickListener);
		listView.setAdapter(adapter);

		// Until the reply arrives resData is null, getRecords() returns an empty list and
		// sectionCount is 0.
		requestSectionListData();
	}

	protected abstract int getListCellType(IndexPath indexPath);

	protected abstract int getListCellTypeCount();

	protected abstract View getListCellView(int position);

	protected abstract void initListCellViewHolder(int cellType, View cellView,
			WTViewHolder holder);

	protected abstract boolean isListCellSelectable(IndexPath indexPath);

	protected abstract void initViewForHeaderInSection(int section, TextView title, TextView subTitle);

	protected abstract void requestSectionListData();

	protected abstract void requestSectionData(int section);

	@Override
	public int sectionCount() {
		// getRecords() returns null when resData has no "record" entry; that case counts as zero
		// sections.
		ArrayList<?> records = getRecords();
		return records == null ? 0 : records.size();
	}

	@Override
	public int rowsInSection(int section) {
		// Assumes the section map already holds an "isExpand" entry, which onResponsSuccess adds
		// to every section when the section list arrives; a collapsed section reports 0 rows even
		// if its records are loaded.
		Map<String, Object> secData = getRecords().get(section);
		ArrayList<?> records = (ArrayList<?>) secData.get("record");
		boolean isExpand = Boolean.parseBoolean(secData.get("isExpand").toString());
		if (isExpand && records != null) {
			return records.size();
		}
		return 0;
	}

	@Override
	public boolean hasSectionTitle(int section) {
		return true;
	}

	@Override
	public int getViewTypeCount() {
		// Adding 100 keeps the header type 99 below the count, as ListView requires, alongside the
		// subclass's cell types.
		return getListCellTypeCount() + 100;
	}

	// view type 99 is the section header (row == -1)
	@Override
	public int getItemViewType(IndexPath indexPath) {
		if (indexPath.row == -1) {
			return 99;
		}
		return getListCellType(indexPath);
	}

	@Override
	public View viewForType(int syncType) {
		if (99 == syncType) {
			return inflater.inflate(R.layout.expand_section_header, null);
		}
		return getListCellView(syncType);
	}

	@Override
	public void initViewHolder(int syncType, View cellView, WTViewHolder holder) {
		if (99 == syncType) {
			// Registers the four header subviews so that initViewForHeaderInSection can find them
			// again by id when a header view is reused.
			holder.holderView(cellView.findViewById(R.id.sectionArrow));
			holder.holderView(cellView.findViewById(R.id.progress));
			holder.holderView(cellView.findViewById(R.id.title));
			holder.holderView(cellView.findViewById(R.id.subTitle));
		} else {
			initListCellViewHolder(syncType, cellView, holder);
		}
	}

	@Override
	public void initViewForHeaderInSection(int section, int syncType, WTViewHolder holder) {
		Map<String, Object> secData = getRecords().get(section);

		boolean isExpand = false;
		// The containsKey checks make a missing flag count as false.
		if (secData.containsKey("isExpand") && Boolean.parseBoolean(secData.get("isExpand").toString())) {
			isExpand = true;
		}

		boolean isLoading = false;
		if (secData.containsKey("isLoading") && Boolean.parseBoolean(secData.get("isLoading").toString())) {
			isLoading = true;
		}

		ImageView sectionArrow = (ImageView) holder.findViewById(R.id.sectionArrow);
		ProgressBar progress = (ProgressBar) holder.findViewById(R.id.progress);
		TextView title = (TextView) holder.findViewById(R.id.title);
		TextView subTitle = (TextView) holder.findViewById(R.id.subTitle);

		// Loading takes priority over expansion; for example, isLoading true with isExpand false
		// shows the spinner and hides the arrow.
		if (isLoading) {
			progress.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the header's layout the same in every state.
			sectionArrow.setVisibility(View.INVISIBLE);
		} else if (isExpand) {
			progress.setVisibility(View.INVISIBLE);
			sectionArrow.setVisibility(View.VISIBLE);
			sectionArrow.setImageResource(R.drawable.down_arrow);
		} else {
			progress.setVisibility(View.INVISIBLE);
			sectionArrow.setVisibility(View.VISIBLE);
			sectionArrow.setImageResource(R.drawable.right_arrow);
		}
		
		initViewForHeaderInSection(section, title, subTitle);
	}

	@Override
	public boolean isNoneSelected(IndexPath indexPath) {
		// Headers always stay enabled so that tapping them can toggle the section; rows follow the
		// subclass's rule.
		if (-1 == indexPath.row) {
			return false;
		}
		return !isListCellSelectable(indexPath);
	}

	// collapses an expanded section, expands a loaded one, otherwise loads its rows
	public void sectionSelected(int section) {
		Map<String, Object> secData = getRecords().get(section);

		if (secData.containsKey("isExpand") && Boolean.parseBoolean(secData.get("isExpand").toString())) {
			// Collapsing keeps the rows and isLoaded, so the next tap expands again without a new
			// request.
			secData.put("isExpand", new Boolean(false));
			adapter.notifyDataSetChanged();
		} else if (secData.containsKey("isLoaded") && Boolean.parseBoolean(secData.get("isLoaded").toString())) {
			secData.put("isExpand", new Boolean(true));
			adapter.notifyDataSetChanged();
		} else {
			// The header shows a spinner until requestSectionData's reply, tagged with this
			// section index, reaches onResponsSuccess.
			secData.put("isLoading", new Boolean(true));
			requestSectionData(section);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Boolean customManageResponsSuccess() {
		// Returning true makes the base response handler pass the raw "res" map to
		// onResponsSuccess, skipping its page merging and sorting.
		return true;
	}

	/**
	 * Hook called after resData is replaced and before the flags are set, so a subclass can remove
	 * sections from getRecords() here; by default it does nothing.
	 */
	protected void trimBlankSection() {
	}

	// SECTION_TAG answers the section list; any other tag is the index of a section
	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		if (actionTag == SECTION_TAG) {
			// The whole list is replaced, so every section starts collapsed and unloaded again.
			this.resData = resData;
			trimBlankSection();
			ArrayList<Map<String, Object>> sections = getRecords();
			for (Map<String, Object> secData : sections) {
				secData.put("isExpand", new Boolean(false));
				secData.put("isLoaded", new Boolean(false));
				secData.put("isLoading", new Boolean(false));
			}
		} else {
			Map<String, Object> secData = getRecords().get(actionTag);
			secData.put("isExpand", new Boolean(true));
			secData.put("isLoaded", new Boolean(true));
			secData.put("isLoading", new Boolean(false));
			// Without a "record" key the section keeps whatever rows it had, and is still marked
			// loaded and expanded.
			if (resData.containsKey("record")) {
				secData.put("record", resData.get("record"));
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResponsSuccess(int actionTag, String message) {
		if (actionTag == SECTION_TAG) {
			if (message != null && message.length() > 0) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} else {
			Map<String, Object> secData = getRecords().get(actionTag);
			secData.put("isExpand", new Boolean(false));
			secData.put("isLoaded", new Boolean(false));
			secData.put("isLoading", new Boolean(false));
			adapter.notifyDataSetChanged();
			if (message != null && message.length() > 0) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResponsFailed(int actionTag, String message) {
		// Failures take the same path as message replies, so a failed section load also clears
		// that section's loading state.
		onResponsSuccess(actionTag, message);
	}

	/**
	 * Adapter whose isEnabled disables the rows the subclass marks as not selectable, and whose
	 * click listener tells rows apart from headers.
	 */
	private class ExpandSectionListAdapter extends SectionListAdapter {
		@Override
		public boolean isEnabled(int position) {
			IndexPath indexPath = indexPathForPosition(position);
			return !delegate.isNoneSelected(indexPath);
		}

		public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IndexPath indexPath = indexPathForPosition(position);
				// A row of -1 marks a header; the delegate is cast back to this activity to reach
				// sectionSelected.
				if (indexPath.row >= 0) {
					delegate.itemSelectedAtIndexPath(indexPath);
				} else {
					((WTBaseExpandListActivity) delegate).sectionSelected(indexPath.section);
				}
			}
		};
	}
}
