/*
 * Each adapter view is laid out at a multiple of the flow's width, and the visible page is chosen
 * only by scrollX. A touch becomes a drag once it passes the slop horizontally. On release, the
 * velocity or the nearest page picks a target, and snap2Screen drives the Scroller frame by frame
 * through scrollStep. currentScreen is the page the flow is at or heading to; layout,
 * configuration changes and finished snaps all align scrollX to currentScreen * width. Every
 * scroll change repaints the attached indicator.
 */
package com.welsafen.viewflow;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontal pager: one adapter view per screen, side by side, swiped with the finger or moved
 * with snap2Screen. Every adapter view is built at once and rebuilt when the adapter's data
 * changes (the adapters here have a few pages). A page counts as switched as soon as the flow
 * heads for it; the scroll then follows.
 */
public class ViewFlow extends ViewGroup
{
    /**
     * Called from snap2Screen with the target page's view and index, only when currentScreen
     * changes, before the scroll animation runs.
     */
    public interface ViewSwitchListener
    {
	public void onSwitched(View view, int position);
    }

    // px per second a fling needs to move to the next page
    private static final int SNAP_VELOCITY = 1000;
    private static final int FRAME_MS = 16;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private boolean dragging = false;
    private float downX;
    private float downY;
    private float lastX;

    /**
     * Always kept within 0..childCount-1 by buildViews and snap2Screen, and 0 when there are no
     * pages.
     */
    private int currentScreen = 0;
    private Adapter adapter;
    /**
     * Holds the view type of each built page by position, so buildViews hands an old view back to
     * the adapter only when its type still matches.
     */
    private ArrayList<Integer> viewTypes = new ArrayList<Integer>();
    private CircleFlowIndicator indicator;
    private ViewSwitchListener switchListener;

    /**
     * One frame of a snap. It is posted rather than run from computeScroll, so a snap also ends
     * where nothing draws (Robolectric).
     */
    private final Runnable scrollStep = new Runnable()
    {
	@Override
	public void run()
	{
	    // Each frame moves to the Scroller's current x and schedules the next one. When the
	    // Scroller is done, the page lands exactly on currentScreen unless a touch has stopped the
	    // snap with forceFinished and started a drag.
	    if (scroller.computeScrollOffset())
	    {
		scrollTo(scroller.getCurrX(), 0);
		postDelayed(this, FRAME_MS);
	    } else if (!dragging)
	    {
		// Also right when the width changed during the snap.
		scrollTo(currentScreen * getWidth(), 0);
	    }
	}
    };

    private DataSetObserver dataObserver = new DataSetObserver()
    {
	@Override
	public void onChanged()
	{
	    buildViews();
	}

	@Override
	public void onInvalidated()
	{
	    buildViews();
	}
    };

    public ViewFlow(Context context)
    {
	super(context);
	init();
    }

    public ViewFlow(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    private void init()
    {
	scroller = new Scroller(getContext());
	touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setAdapter(Adapter a)
    {
	// Detaches from the old adapter so its later changes no longer rebuild these pages.
	if (adapter != null)
	{
	    adapter.unregisterDataSetObserver(dataObserver);
	}
	adapter = a;
	if (adapter != null)
	{
	    adapter.registerDataSetObserver(dataObserver);
	}
	currentScreen = 0;
	buildViews();
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator)
    {
	indicator = flowIndicator;
	indicator.setViewFlow(this);
    }

    public void setOnViewSwitchListener(ViewSwitchListener l)
    {
	switchListener = l;
    }

    /**
     * Scrolls to page which (clamped to the pages there are) and reports the switch.
     */
    public void snap2Screen(int which)
    {
	int count = getChildCount();
	if (count == 0)
	{
	    return;
	}
	// Clamps the target: with 3 pages, 5 becomes 2 and -1 becomes 0.
	which = Math.max(0, Math.min(which, count - 1));
	int dx = which * getWidth() - getScrollX();
	scroller.startScroll(getScrollX(), 0, dx, 0);
	// Removing any pending step first keeps a single frame loop running.
	removeCallbacks(scrollStep);
	post(scrollStep);
	// currentScreen changes before the scroll ends, so the listener fires as the snap starts;
	// snapping back to the current page reports nothing.
	if (which != currentScreen)
	{
	    currentScreen = which;
	    if (switchListener != null)
	    {
		switchListener.onSwitched(getChildAt(which), which);
	    }
	}
    }

    /**
     * Whether the event's screen position falls inside this view.
     */
    public boolean isTouched(MotionEvent ev)
    {
	// Compares raw screen coordinates with the view's on-screen origin; the right and bottom edges
	// are exclusive.
	int[] loc = new int[2];
	getLocationOnScreen(loc);
	float x = ev.getRawX();
	float y = ev.getRawY();
	return isShown() && x >= loc[0] && x < loc[0] + getWidth() && y >= loc[1]
		&& y < loc[1] + getHeight();
    }

    /**
     * Public so an activity can pass the change on. The next layout puts the current page back in
     * view at the new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
	super.onConfigurationChanged(newConfig);
	// Once the snap is stopped, onLayout scrolls to currentScreen at the new width.
	scroller.forceFinished(true);
	requestLayout();
    }

    /**
     * Asks the adapter for every page, reusing the old view at a position when its view type is
     * unchanged.
     */
    private void buildViews()
    {
	View[] old = new View[getChildCount()];
	for (int i = 0; i < old.length; i++)
	{
	    old[i] = getChildAt(i);
	}
	// Removing and adding children in layout avoids a layout request per child; the single
	// requestLayout below covers them all.
	removeAllViewsInLayout();

	ArrayList<Integer> types = new ArrayList<Integer>();
	int count = adapter == null ? 0 : adapter.getCount();
	for (int i = 0; i < count; i++)
	{
	    int type = adapter.getItemViewType(i);
	    View convert = i < old.length && viewTypes.get(i) == type ? old[i] : null;
	    View child = adapter.getView(i, convert, this);
	    LayoutParams lp = child.getLayoutParams();
	    addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
	    types.add(type);
	}
	viewTypes = types;
	// With no pages, count - 1 is -1, so this yields 0.
	currentScreen = Math.max(0, Math.min(currentScreen, count - 1));
	requestLayout();
	invalidate();
	if (indicator != null)
	{
	    indicator.requestLayout();
	    indicator.invalidate();
	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
	int width = MeasureSpec.getSize(widthMeasureSpec);
	// Every page is forced to the flow's full width. The flow's height is the tallest page,
	// resolved against the parent's height spec.
	int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	int height = 0;
	for (int i = 0; i < getChildCount(); i++)
	{
	    View child = getChildAt(i);
	    child.measure(childWidthSpec, heightMeasureSpec);
	    height = Math.max(height, child.getMeasuredHeight());
	}
	setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
	int width = r - l;
	for (int i = 0; i < getChildCount(); i++)
	{
	    View child = getChildAt(i);
	    // Page i spans x from i*width to (i+1)*width; at width 360, page 2 sits at 720..1080.
	    child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
	}
	// Aligns only when neither a snap nor a drag is moving the scroll, so a relayout during a
	// gesture does not jump.
	if (scroller.isFinished() && !dragging)
	{
	    scrollTo(currentScreen * width, 0);
	}
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
	super.onScrollChanged(l, t, oldl, oldt);
	if (indicator != null)
	{
	    indicator.invalidate();
	}
    }

    private void startDragIfNeeded(MotionEvent ev)
    {
	float dx = Math.abs(ev.getX() - downX);
	float dy = Math.abs(ev.getY() - downY);
	// The parent is told not to intercept, so once a horizontal drag starts it cannot take over
	// the swipe.
	if (dx > touchSlop && dx > dy)
	{
	    dragging = true;
	    lastX = ev.getX();
	    if (getParent() != null)
	    {
		getParent().requestDisallowInterceptTouchEvent(true);
	    }
	}
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
	switch (ev.getAction() & MotionEvent.ACTION_MASK)
	{
	case MotionEvent.ACTION_DOWN:
	    downX = lastX = ev.getX();
	    downY = ev.getY();
	    // A touch on a page still settling takes hold of it.
	    dragging = !scroller.isFinished();
	    break;
	case MotionEvent.ACTION_MOVE:
	    if (!dragging)
	    {
		startDragIfNeeded(ev);
	    }
	    break;
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_CANCEL:
	    dragging = false;
	    break;
	}
	// True takes the rest of the gesture from the children; until then, taps and vertical moves
	// reach the pages.
	return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
	if (getChildCount() == 0)
	{
	    return false;
	}
	if (velocityTracker == null)
	{
	    velocityTracker = VelocityTracker.obtain();
	}
	velocityTracker.addMovement(ev);

	float x = ev.getX();
	switch (ev.getAction() & MotionEvent.ACTION_MASK)
	{
	case MotionEvent.ACTION_DOWN:
	    // Catching a page mid-snap stops it where it is and starts a drag at once, without the
	    // slop check.
	    if (!scroller.isFinished())
	    {
		scroller.forceFinished(true);
		dragging = true;
	    }
	    downX = lastX = x;
	    downY = ev.getY();
	    break;
	case MotionEvent.ACTION_MOVE:
	    if (!dragging)
	    {
		startDragIfNeeded(ev);
	    }
	    if (dragging)
	    {
		int max = (getChildCount() - 1) * getWidth();
		// The page moves opposite to the finger: a 20 px move left adds 20 to scrollX. The result
		// is clamped to 0..(pages-1)*width, which is 720 for three 360 px pages.
		int target = getScrollX() + (int) (lastX - x);
		scrollTo(Math.max(0, Math.min(max, target)), 0);
		lastX = x;
	    }
	    break;
	case MotionEvent.ACTION_UP:
	    if (dragging)
	    {
		// Velocity is in px per second. A rightward fling past SNAP_VELOCITY goes back one page
		// and a leftward one goes forward; a slower release, or one at the first or last page,
		// snaps to the nearest page.
		velocityTracker.computeCurrentVelocity(1000);
		int vx = (int) velocityTracker.getXVelocity();
		if (vx > SNAP_VELOCITY && currentScreen > 0)
		{
		    snap2Screen(currentScreen - 1);
		} else if (vx < -SNAP_VELOCITY && currentScreen < getChildCount() - 1)
		{
		    snap2Screen(currentScreen + 1);
		} else
		{
		    snapToDestination();
		}
	    }
	    endDrag();
	    break;
	case MotionEvent.ACTION_CANCEL:
	    if (dragging)
	    {
		snapToDestination();
	    }
	    endDrag();
	    break;
	}
	return true;
    }

    private void snapToDestination()
    {
	int width = getWidth();
	// Rounds to the nearest page: scrollX 200 at width 360 gives (200 + 180) / 360 = 1.
	snap2Screen(width == 0 ? currentScreen : (getScrollX() + width / 2) / width);
    }

    private void endDrag()
    {
	dragging = false;
	if (velocityTracker != null)
	{
	    velocityTracker.recycle();
	    velocityTracker = null;
	}
    }
}
