/*
 * Attributes are read once in the constructor; dotCount and activeDot can change later through the
 * setters. onMeasure asks for the padding plus one row of dots. onDraw places that row inside the
 * padded area by gravity and draws the dots left to right.
 */
package com.norraria.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.norraria.R;

/**
 * A row of dotCount dots with the active one highlighted (dotType "multiple": all dots up to the
 * active one). Layout attributes: dotCount, activeDot, dotDrawable (drawn in the selected state for
 * a highlighted dot), dotSpacing, gravity, dotType.
 */
public class PageIndicator extends View {

	private static final int DOT_TYPE_MULTIPLE = 1;
	private static final int[] SELECTED_STATE = { android.R.attr.state_selected };
	/**
	 * An empty state resets a state-list drawable to its normal look for dots that are not
	 * highlighted.
	 */
	private static final int[] NORMAL_STATE = {};

	private int dotCount;
	private int activeDot;
	private Drawable dotDrawable;
	private int dotSpacing;
	private int gravity;
	private int dotType;

	// Used when no dotDrawable is given.
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int dotSize;
	private final Rect bounds = new Rect();
	private final Rect dots = new Rect();

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
		dotCount = Math.max(0, a.getInt(R.styleable.PageIndicator_dotCount, 0));
		// Not clamped: an index outside 0..dotCount-1 highlights no dot. With type multiple, a
		// negative index highlights none and one past the end highlights all.
		activeDot = a.getInt(R.styleable.PageIndicator_activeDot, 0);
		dotDrawable = a.getDrawable(R.styleable.PageIndicator_dotDrawable);
		dotSpacing = a.getDimensionPixelSize(R.styleable.PageIndicator_dotSpacing, Math.round(4 * density));
		gravity = a.getInt(R.styleable.PageIndicator_gravity, Gravity.CENTER);
		dotType = a.getInt(R.styleable.PageIndicator_dotType, 0);
		a.recycle();
		// Fixed here. A drawable without an intrinsic size reports -1, hence the floor of 1;
		// without a drawable the dots are 6dp circles.
		dotSize = dotDrawable != null ? Math.max(dotDrawable.getIntrinsicWidth(), 1) : Math.round(6 * density);
	}

	public void setDotCount(int count) {
		count = Math.max(0, count);
		if (count != dotCount) {
			dotCount = count;
			// The row width depends on the count, so layout is redone; a new active dot only needs
			// a redraw.
			requestLayout();
			invalidate();
		}
	}

	public void setActiveDot(int index) {
		if (index != activeDot) {
			activeDot = index;
			invalidate();
		}
	}

	private int rowWidth() {
		// Example: 3 dots of 12 px with 8 px spacing give 3*12 + 2*8 = 52.
		return dotCount == 0 ? 0 : dotCount * dotSize + (dotCount - 1) * dotSpacing;
	}

	private int dotHeight() {
		return dotDrawable != null ? Math.max(dotDrawable.getIntrinsicHeight(), 1) : dotSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getPaddingLeft() + getPaddingRight() + rowWidth();
		int h = getPaddingTop() + getPaddingBottom() + dotHeight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = dotHeight();
		bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// Positions a rowWidth by h box inside the padded bounds according to gravity and writes
		// it into dots.
		Gravity.apply(gravity, rowWidth(), h, bounds, dots);
		int x = dots.left;
		for (int i = 0; i < dotCount; i++) {
			boolean on = dotType == DOT_TYPE_MULTIPLE ? i <= activeDot : i == activeDot;
			if (dotDrawable != null) {
				dotDrawable.setState(on ? SELECTED_STATE : NORMAL_STATE);
				dotDrawable.setBounds(x, dots.top, x + dotSize, dots.top + h);
				dotDrawable.draw(canvas);
			} else {
				paint.setColor(on ? 0xFF505050 : 0xFFC0C0C0);
				float r = dotSize / 2f;
				// Without a drawable, h equals dotSize, so the circle fills its square.
				canvas.drawCircle(x + r, dots.top + r, r, paint);
			}
			x += dotSize + dotSpacing;
		}
	}
}
