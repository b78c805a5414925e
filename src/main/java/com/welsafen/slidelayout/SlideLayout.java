/*
 * Slides the centre child sideways over the two menu children, animating through a Scroller
 * stepped by a posted Runnable. All movement goes through setOffset, which shifts the centre by
 * the change and keeps offset as its left edge; onLayout places the centre at that offset, so a
 * relayout leaves it where it is. onInterceptTouchEvent decides between the children and a slide,
 * onTouchEvent drags and then settles through slideTo, and the delegate is told which menu to show
 * and whether the centre is enabled.
 */
package com.welsafen.slidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds three children, in layout order: left menu, centre, right menu. All fill the layout; the
 * centre lies on top and slides right to uncover the left menu or left to uncover the right one,
 * leaving 18% of its width in view (the menus keep that strip blank). scrollToLeft and
 * scrollToRight open their menu or close an open one; the centre can also be dragged sideways,
 * and a tap on its visible strip closes the menu.
 */
public class SlideLayout extends ViewGroup
{
    public interface SlideLayoutDelegate
    {
	public void willHideLeftLayout(boolean hiddenFlag);

	public void willHideRightLayout(boolean hiddenFlag);

	/** True when a child handles the gesture starting with event (no sliding then). */
	public boolean hasInterceptTouchEvent(MotionEvent event);

	public void willCenterLayoutEnable(boolean enable);
    }

    private static final int FRAME_MS = 16;

    /**
     * One frame of a slide, posted so a slide also ends where nothing draws (Robolectric).
     */
    private final Runnable slideStep = new Runnable()
    {
	@Override
	public void run()
	{
	    // computeScrollOffset turns false once the slide ends or is force-finished, so the loop
	    // stops by itself, e.g. when a touch grabs the centre mid-slide.
	    if (scroller.computeScrollOffset())
	    {
		setOffset(scroller.getCurrX());
		postDelayed(this, FRAME_MS);
	    }
	}
    };

    private View centerView;
    private SlideLayoutDelegate delegate;

    private Scroller scroller;
    private int touchSlop;
    // centre's left edge: > 0 shows the left menu, < 0 the right one
    private int offset = 0;
    private boolean dragging = false;
    /**
     * Set on ACTION_DOWN when the delegate claims the gesture; it blocks dragging until the next
     * down.
     */
    private boolean childOwnsGesture = false;
    private float downX;
    private float downY;
    private float lastX;

    public SlideLayout(Context context)
    {
	super(context);
	init();
    }

    public SlideLayout(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    private void init()
    {
	scroller = new Scroller(getContext());
	touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate()
    {
	super.onFinishInflate();
	// Index 1 is read before bringChildToFront moves the centre to the end of the child list,
	// where it is drawn on top.
	centerView = getChildAt(1);
	// The closed centre takes every touch, so none reaches the menus under it.
	centerView.setClickable(true);
	bringChildToFront(centerView);
    }

    public void setOnHideDelegate(SlideLayoutDelegate d)
    {
	delegate = d;
    }

    /**
     * Opens the left menu, or closes whichever menu is open.
     */
    public void scrollToLeft()
    {
	// Going by the target of a running slide makes a second press while opening send it back to 0
	// instead of restarting the open.
	if (restingOffset() == 0)
	{
	    showSide(true);
	    slideTo(openWidth());
	} else
	{
	    slideTo(0);
	}
    }

    /**
     * Opens the right menu, or closes whichever menu is open.
     */
    public void scrollToRight()
    {
	if (restingOffset() == 0)
	{
	    showSide(false);
	    slideTo(-openWidth());
	} else
	{
	    slideTo(0);
	}
    }

    /** Where the centre is, or where it is heading while it slides. */
    private int restingOffset()
    {
	return scroller.isFinished() ? offset : scroller.getFinalX();
    }

    private int openWidth()
    {
	// E.g. width 1000: 1000 − 180 = 820, so the open centre leaves 180 px in view.
	return getWidth() - (int) (getWidth() * 0.18f);
    }

    /** Shows the menu of that side and hides the other one. */
    private void showSide(boolean left)
    {
	if (delegate != null)
	{
	    delegate.willHideRightLayout(left);
	    delegate.willHideLeftLayout(!left);
	}
    }

    private void slideTo(int target)
    {
	if (delegate != null)
	{
	    // An open menu disables the centre; touches on it then only close the menu.
	    delegate.willCenterLayoutEnable(target == 0);
	}
	scroller.forceFinished(true);
	scroller.startScroll(offset, 0, target - offset, 0);
	// Dropping a pending step first keeps a single step loop running.
	removeCallbacks(slideStep);
	post(slideStep);
    }

    private void setOffset(int newOffset)
    {
	// A drag across the closed position swaps the menu underneath.
	if (dragging && newOffset != 0
		&& (offset == 0 || (offset > 0) != (newOffset > 0)))
	{
	    showSide(newOffset > 0);
	}
	centerView.offsetLeftAndRight(newOffset - offset);
	offset = newOffset;
	invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
	int width = MeasureSpec.getSize(widthMeasureSpec);
	int height = MeasureSpec.getSize(heightMeasureSpec);
	setMeasuredDimension(width, height);
	int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
	for (int i = 0; i < getChildCount(); i++)
	{
	    getChildAt(i).measure(w, h);
	}
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
	int width = r - l;
	int height = b - t;
	for (int i = 0; i < getChildCount(); i++)
	{
	    View child = getChildAt(i);
	    int left = child == centerView ? offset : 0;
	    child.layout(left, 0, left + width, height);
	}
    }

    private boolean onCenter(MotionEvent ev)
    {
	return ev.getX() >= centerView.getLeft() && ev.getX() < centerView.getRight();
    }

    private boolean startDragIfNeeded(MotionEvent ev)
    {
	float dx = Math.abs(ev.getX() - downX);
	float dy = Math.abs(ev.getY() - downY);
	// A drag starts only past the system touch slop and when more horizontal than vertical, so
	// vertical scrolling inside the centre still works.
	if (!childOwnsGesture && dx > touchSlop && dx > dy)
	{
	    dragging = true;
	    lastX = ev.getX();
	}
	return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
	switch (ev.getAction() & MotionEvent.ACTION_MASK)
	{
	case MotionEvent.ACTION_DOWN:
	    downX = lastX = ev.getX();
	    downY = ev.getY();
	    dragging = false;
	    // With a menu open the centre strip is ours: a tap or drag there closes the menu.
	    if (offset != 0 && onCenter(ev))
	    {
		childOwnsGesture = false;
		return true;
	    }
	    // The delegate is asked only with the menus closed; its answer stops startDragIfNeeded for
	    // the whole gesture.
	    childOwnsGesture = offset == 0 && delegate != null
		    && delegate.hasInterceptTouchEvent(ev);
	    return false;
	case MotionEvent.ACTION_MOVE:
	    // Once this returns true the rest of the gesture comes to onTouchEvent and the child gets
	    // ACTION_CANCEL.
	    return startDragIfNeeded(ev);
	}
	return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
	float x = ev.getX();
	switch (ev.getAction() & MotionEvent.ACTION_MASK)
	{
	case MotionEvent.ACTION_DOWN:
	    // Stopping the scroller leaves the centre under the finger instead of finishing its slide.
	    scroller.forceFinished(true);
	    downX = lastX = x;
	    downY = ev.getY();
	    break;
	case MotionEvent.ACTION_MOVE:
	    if (dragging || startDragIfNeeded(ev))
	    {
		int limit = openWidth();
		// Example: open width 820, offset 800, finger moves 50 px right: target 850 is clamped to
		// 820.
		int target = offset + (int) (x - lastX);
		setOffset(Math.max(-limit, Math.min(limit, target)));
		lastX = x;
	    }
	    break;
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_CANCEL:
	    if (dragging)
	    {
		// Settle on the nearer state.
		int half = openWidth() / 2;
		// E.g. width 1000, half 410: released at 500 opens the left menu, at −300 closes.
		slideTo(offset > half ? openWidth() : offset < -half ? -openWidth() : 0);
	    } else if (offset != 0)
	    {
		// A tap with no drag on an open centre closes it.
		slideTo(0);
	    }
	    dragging = false;
	    break;
	}
	return true;
    }
}
