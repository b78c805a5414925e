/*
 * Stand-in for the Google Maps add-on's MapView: no tiles, a plain background with the overlays drawn on
 * it through an equirectangular projection around the controller's centre and span; a tap goes to
 * the overlays' onTap. Not the real add-on.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	/** Smallest span shown, in microdegrees (about 2 km), so a single point still gets a scale. */
	private static final int MIN_SPAN = 20000;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** The stand-in shows no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Pixels per microdegree: the span plus a half margin fits the view, so edge markers show. */
	private double scale() {
		double lat = Math.max(controller.latSpanE6, MIN_SPAN) * 1.5;
		double lon = Math.max(controller.lonSpanE6, MIN_SPAN) * 1.5;
		return Math.min(getWidth() / lon, getHeight() / lat);
	}

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			double s = scale();
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - controller.center.getLongitudeE6()) * s);
			// Latitude maps linearly to y here; the add-on's map uses a Mercator projection, so
			// far from the equator the two place points differently.
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - controller.center.getLatitudeE6()) * s);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double s = scale();
			return new GeoPoint((int) Math.round(controller.center.getLatitudeE6() - (y - getHeight() / 2.0) / s),
					(int) Math.round(controller.center.getLongitudeE6() + (x - getWidth() / 2.0) / s));
		}
	};

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEEEBE3);
		// Each overlay is drawn once, with shadow false; the add-on draws each overlay twice,
		// first with shadow true.
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag never pans the map here, unlike the add-on's MapView; only a tap within the touch
		// slop is handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				// The top overlay (added last) is asked first; the first that takes the tap ends it.
				for (int i = overlays.size() - 1; i >= 0; i--)
					if (overlays.get(i).onTap(p, this))
						break;
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Children (balloons) sit with their bottom centre on the projected point of their LayoutParams. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pt = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			projection.toPixels(((LayoutParams) child.getLayoutParams()).point, pt);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(pt.x - w / 2, pt.y - h, pt.x - w / 2 + w, pt.y);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** The only alignment the stand-in lays out. */
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}
}
