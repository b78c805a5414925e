/*
 * Narrows the service home to one section that lists only question-and-answer records, with no
 * header and no fixed rows. Loading, paging and the question row binding come from
 * ServiceHomeActivity, and taps do nothing.
 */
package com.welsafen.activitys;

import android.view.View;

import com.norraria.R;
import com.welsafen.adapter.SectionListAdapter;
import com.welsafen.adapter.WTViewHolder;

/**
 * 服务首页
 * 
 *
 */
public final class ServiceHomeActivityEx extends ServiceHomeActivity {
    @Override
    public int sectionCount() {
        // There are no sections until records arrive, so nothing is drawn before the first
        // response.
        return (this.getRecords() != null ? 1: 0);
    }
    
    @Override
    public int rowsInSection(int section) {
        // With at most one section, the section index is ignored and every record is a row.
        return this.getRecords().size();
    }
    
    @Override
    public boolean hasSectionTitle(int section) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
    @Override
    public int getItemViewType(SectionListAdapter.IndexPath indexPath) {
        // One type for every row, matching the single view type declared above.
        return 0;
    }
    
    @Override
    public View viewForType(int type) {
        return inflater.inflate(R.layout.title_subvalue, null);
    }
    
    @Override
    public void initViewHolder(int type, View itemView, WTViewHolder vh) {
        vh.holderView(itemView.findViewById(R.id.title));
        vh.holderView(itemView.findViewById(R.id.value));
    }
    
    @Override
    public void initViewForRowAtIndexPath(SectionListAdapter.IndexPath indexPath, int type, WTViewHolder holder) {
        // Binds each row from the record at that row index through the parent's question cell.
        questionListCell(indexPath.row,holder);
    }
    
    @Override
    public void itemSelectedAtIndexPath(SectionListAdapter.IndexPath indexPath) {
    }
}
