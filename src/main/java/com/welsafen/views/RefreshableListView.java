/*
 * Pull state is held in state and gap. The gap is added to the original top padding, which pushes
 * the rows down, and dispatchDraw writes the hint for the current state into that space.
 * onTouchEvent moves through NONE, PULLING, RELEASE and REFRESHING. While REFRESHING, touches go
 * straight to the list until completeRefreshing resets both fields.
 */
package com.welsafen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.welsafen.uikit.WTToolkit;

/**
 * ListView with pull to refresh. Pulling down while the list is at its top opens a gap above the
 * rows with a hint; releasing once the gap passes a threshold calls onRefresh, and the gap stays
 * until completeRefreshing. No header view is added, so item positions are unchanged.
 */
public class RefreshableListView extends ListView
{
    public interface OnRefreshListener
    {
	public void onRefresh();
    }

    private static final int NONE = 0;
    private static final int PULLING = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private boolean refreshable = false;
    private OnRefreshListener refreshListener;
    private int state = NONE;
    private float startY;
    private int gap = 0;
    /**
     * The gap is always added to this construction-time value, never to the current padding.
     */
    private int basePaddingTop;
    private int threshold;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RefreshableListView(Context context)
    {
	super(context);
	init();
    }

    public RefreshableListView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    private void init()
    {
	basePaddingTop = getPaddingTop();
	// The gap at which a release starts a refresh, and also the gap height kept while refreshing.
	threshold = WTToolkit.dip2px(getContext(), 60);
	textPaint.setColor(Color.GRAY);
	textPaint.setTextSize(WTToolkit.dip2px(getContext(), 14));
	textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRefreshable(boolean refreshable)
    {
	this.refreshable = refreshable;
    }

    public void setOnRefreshListener(OnRefreshListener l)
    {
	refreshListener = l;
    }

    /**
     * Closes the gap. Safe to call when no refresh is running.
     */
    public void completeRefreshing()
    {
	setGap(NONE, 0);
    }

    private void setGap(int newState, int newGap)
    {
	state = newState;
	gap = newGap;
	setPadding(getPaddingLeft(), basePaddingTop + gap, getPaddingRight(),
		getPaddingBottom());
	invalidate();
    }

    private boolean atTop()
    {
	// The first row must be position 0 with its top not above the current padding, which includes
	// the gap; an empty list counts as at top.
	return getFirstVisiblePosition() == 0
		&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
	// A row may take the DOWN; the pull is then measured from here.
	if (ev.getAction() == MotionEvent.ACTION_DOWN)
	{
	    startY = ev.getY();
	}
	return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
	if (!refreshable || state == REFRESHING)
	{
	    return super.onTouchEvent(ev);
	}
	float y = ev.getY();
	switch (ev.getAction())
	{
	case MotionEvent.ACTION_DOWN:
	    startY = y;
	    break;
	case MotionEvent.ACTION_MOVE:
	    if (state == NONE && !(atTop() && y > startY))
	    {
		// Not pulling: the pull starts from where the list reaches its top.
		startY = y;
		break;
	    }
	    // Half the finger travel: moving 150 px down gives a 75 px gap, which is RELEASE when
	    // threshold is 60 px.
	    int pull = (int) ((y - startY) / 2);
	    if (pull <= 0)
	    {
		// Pushing back above the start closes the gap and passes the move to the list, which then
		// scrolls normally.
		setGap(NONE, 0);
		break;
	    }
	    setGap(pull >= threshold ? RELEASE : PULLING, pull);
	    // The list never sees a pulling move, so it does not scroll while the gap opens.
	    return true;
	case MotionEvent.ACTION_UP:
	case MotionEvent.ACTION_CANCEL:
	    if (state == NONE)
	    {
		break;
	    }
	    // Only an UP past the threshold refreshes; a CANCEL, or a release short of the threshold,
	    // closes the gap.
	    if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP)
	    {
		setGap(REFRESHING, threshold);
		if (refreshListener != null)
		{
		    refreshListener.onRefresh();
		}
	    } else
	    {
		setGap(NONE, 0);
	    }
	    // The list must not treat the end of a pull as a tap.
	    ev.setAction(MotionEvent.ACTION_CANCEL);
	    break;
	}
	return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
	super.dispatchDraw(canvas);
	if (state != NONE)
	{
	    String hint = state == PULLING ? "下拉刷新" : state == RELEASE ? "松开刷新"
		    : "正在刷新...";
	    // Centres the text in the gap: the gap's middle minus half of ascent plus descent. With
	    // ascent -13 and descent 3, the baseline sits 5 px below the middle.
	    canvas.drawText(hint, getWidth() / 2, basePaddingTop + gap / 2
		    - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
    }
}
