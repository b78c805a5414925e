/*
 * Every list position maps to an IndexPath by walking the sections in order, counting one header
 * position before a section's rows when it has a title. getCount, isEnabled, getItemViewType and
 * getView all rely on that walk, so each call takes time linear in the number of sections. The
 * delegate supplies counts, view types, views and the binding of each view.
 */
package com.welsafen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.welsafen.R;

/**
 * List adapter in sections. The delegate gives sections and rows; each section may start with a
 * header, which has row -1 in its IndexPath.
 */
public class SectionListAdapter extends BaseAdapter {

	/**
	 * Mutable and made anew on every lookup; equals is not overridden, so two paths to the same
	 * row are different objects.
	 */
	public static class IndexPath {
		public int section;
		public int row;

		public IndexPath(int section, int row) {
			this.section = section;
			this.row = row;
		}
	}

	public interface SectionListAdapterAdapterDelegate {
		int sectionCount();

		int rowsInSection(int section);

		boolean hasSectionTitle(int section);

		int getViewTypeCount();

		// called with row -1 for a section header
		int getItemViewType(IndexPath indexPath);

		View viewForType(int type);

		// registers the new view's children in the holder
		void initViewHolder(int type, View view, WTViewHolder holder);

		void initViewForHeaderInSection(int section, int type, WTViewHolder holder);

		void initViewForRowAtIndexPath(IndexPath indexPath, int type, WTViewHolder holder);

		boolean isNoneSelected(IndexPath indexPath);

		void itemSelectedAtIndexPath(IndexPath indexPath);
	}

	/** Must be set before the adapter is given to a list. */
	public SectionListAdapterAdapterDelegate delegate;

	/**
	 * Sends taps on rows (not headers, not list header/footer views) to the delegate, unless it
	 * marks the row as not selectable.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition skips the list's own header and footer views (their item is not an IndexPath)
			Object item = parent.getItemAtPosition(position);
			if (item instanceof IndexPath) {
				IndexPath indexPath = (IndexPath) item;
				if (indexPath.row >= 0 && !delegate.isNoneSelected(indexPath)) {
					delegate.itemSelectedAtIndexPath(indexPath);
				}
			}
		}
	};

	/** Section and row of a list position, or null past the last row. */
	public IndexPath indexPathForPosition(int position) {
		// Example: section 0 has a title and 2 rows, section 1 has no title and 3 rows. Position 3
		// passes the header (2 left), then the 2 rows (0 left), and lands on IndexPath(1, 0).
		int sections = delegate.sectionCount();
		for (int section = 0; section < sections; section++) {
			if (delegate.hasSectionTitle(section)) {
				if (position == 0) {
					return new IndexPath(section, -1);
				}
				position--;
			}
			int rows = delegate.rowsInSection(section);
			if (position < rows) {
				return new IndexPath(section, position);
			}
			position -= rows;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		int sections = delegate.sectionCount();
		for (int section = 0; section < sections; section++) {
			// Same example: (2 + 1) + (3 + 0) = 6 positions.
			count += delegate.rowsInSection(section) + (delegate.hasSectionTitle(section) ? 1 : 0);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return indexPathForPosition(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an item when the data changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Forwarded. ListView reads it once when the adapter is set, so this count must cover
		// every type the delegate returns.
		return delegate.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return delegate.getItemViewType(indexPathForPosition(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Header positions are disabled, so not all items are enabled.
		return false;
	}

	// headers and rows the delegate marks as not selectable take no taps
	@Override
	public boolean isEnabled(int position) {
		IndexPath indexPath = indexPathForPosition(position);
		return indexPath.row >= 0 && !delegate.isNoneSelected(indexPath);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndexPath indexPath = indexPathForPosition(position);
		int type = delegate.getItemViewType(indexPath);
		WTViewHolder holder;
		if (convertView == null) {
			// A new view gets its holder filled once; recycled views reuse it, so initViewHolder
			// runs once per created view.
			convertView = delegate.viewForType(type);
			holder = new WTViewHolder();
			delegate.initViewHolder(type, convertView, holder);
			// recycled views of the same type carry this holder (same tag key as WTListBaseAdapter)
			convertView.setTag(R.string.listItemTag, holder);
		} else {
			// ListView passes back only views of the same type, so the holder matches the type the
			// delegate expects.
			holder = (WTViewHolder) convertView.getTag(R.string.listItemTag);
		}
		// Row -1 binds a header; any other row binds a data row.
		if (indexPath.row < 0) {
			delegate.initViewForHeaderInSection(indexPath.section, type, holder);
		} else {
			delegate.initViewForRowAtIndexPath(indexPath, type, holder);
		}
		return convertView;
	}
}
