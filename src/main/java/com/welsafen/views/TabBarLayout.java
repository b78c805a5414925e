/*
 * selectedTab is the only state. selectTab moves it, onClick sends clicks there, and
 * setSelected(false) resets it to null, so the next selection has nothing to clear.
 */
package com.welsafen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bar holding TabButtonLayouts. It is the click listener of its buttons: a click selects the
 * button and reports the button's view id to the OnTabChangedListener.
 */
public class TabBarLayout extends LinearLayout implements View.OnClickListener
{
    public interface OnTabChangedListener
    {
	public void onTabChanged(int tabid);
    }

    private OnTabChangedListener listener;
    private TabButtonLayout selectedTab = null;

    public TabBarLayout(Context context)
    {
	super(context);
    }

    public TabBarLayout(Context context, AttributeSet attrs)
    {
	super(context, attrs);
    }

    public void setOnTabChangedListener(OnTabChangedListener l)
    {
	listener = l;
    }

    /**
     * This is an identity comparison, so it is false for every tab while none is selected.
     */
    public boolean isSelected(TabButtonLayout tab)
    {
	return tab == selectedTab;
    }

    /**
     * Highlights tab, clears the previous one and reports tab's id, also when it was already
     * selected.
     */
    public void selectTab(TabButtonLayout tab)
    {
	// A tab selected again is not deselected first; a repeat click only runs select and the
	// listener again.
	if (selectedTab != null && selectedTab != tab)
	{
	    selectedTab.deSelect();
	}
	selectedTab = tab;
	tab.select();
	if (listener != null)
	{
	    listener.onTabChanged(tab.getId());
	}
    }

    /**
     * setSelected(false) also clears the highlighted tab (SpotInfoActivity uses it as
     * "unselect all").
     */
    @Override
    public void setSelected(boolean selected)
    {
	super.setSelected(selected);
	if (!selected && selectedTab != null)
	{
	    selectedTab.deSelect();
	    selectedTab = null;
	}
    }

    @Override
    public void onClick(View v)
    {
	// Because of the cast, only TabButtonLayouts may use this bar as their click listener.
	selectTab((TabButtonLayout) v);
    }
}
