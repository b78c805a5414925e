/*
 * Draws a list of items as markers on a Google map and turns taps on them into one shared balloon.
 * draw and onTap both place markers through markerOf, so the hit area always matches what is
 * drawn. A hit goes to showBalloon, which hides the balloons of every other MapItemizedOverlay on
 * the map and hands a MapOverlayItem's index to the hosting GoogleMapBaseActivity; a miss hides
 * this overlay's balloon.
 */
package com.welsafen.googlemap.mapitem;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.welsafen.googlemap.GoogleMapBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of markers. Each item is drawn with its own marker, or the default one, with the marker's
 * bottom centre on the item's point. Tapping a marker shows a balloon above it and, for a
 * MapOverlayItem, selects its record in the map screen.
 */
public class MapItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final ArrayList<Item> items = new ArrayList<Item>();
	private final Drawable defaultMarker;
	private final MapView mapView;
	private MapBalloonOverlayView<Item> balloonView;

	public MapItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addOverlay(Item item) {
		items.add(item);
		mapView.invalidate();
	}

	public void removeAll() {
		items.clear();
		hideBalloon();
		mapView.invalidate();
	}

	public int size() {
		return items.size();
	}

	/**
	 * The live list itself, not a copy; adding through it skips the redraw that addOverlay asks
	 * for.
	 */
	public List<Item> getOverlayItems() {
		return items;
	}

	/** The item's marker, else the default, bounded so that (0,0) is its bottom centre. */
	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		if (marker == null)
			marker = defaultMarker;
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		// Bounds are reset on every call because one Drawable, such as the default marker, is
		// shared by many items. E.g. a 21×30 marker gets (-10,-30,11,0): 10 px left of the point,
		// 11 right, and all of it above.
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass, so each marker is painted once per frame.
		if (shadow)
			return;
		Point pt = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, new Point());
		Point pt = new Point();
		// Items drawn later lie on top, so they are hit first.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			mapView.getProjection().toPixels(item.getPoint(), pt);
			// The tap is moved into the marker's own frame, the one markerOf sets bounds in, so
			// the hit area equals the drawn area.
			if (markerOf(item).getBounds().contains(tap.x - pt.x, tap.y - pt.y)) {
				showBalloon(item);
				return true;
			}
		}
		hideBalloon();
		return false;
	}

	private void showBalloon(Item item) {
		// One balloon on the map at a time.
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay != this && overlay instanceof MapItemizedOverlay<?>)
				((MapItemizedOverlay<?>) overlay).hideBalloon();
		}
		if (balloonView == null) {
			// The balloon's context is the map screen: its buttons call back into it.
			balloonView = new MapBalloonOverlayView<Item>(mapView.getContext(),
					defaultMarker.getIntrinsicHeight());
		}
		balloonView.setData(item);
		MapView.LayoutParams params = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		// The first show attaches the balloon to the map; later shows only move it with new layout
		// params, its bottom centre anchored on the item's point.
		if (balloonView.getParent() == null)
			mapView.addView(balloonView, params);
		else
			balloonView.setLayoutParams(params);
		balloonView.setVisibility(View.VISIBLE);

		// The index is the record's position, used by the screen's route button.
		if (item instanceof MapOverlayItem && mapView.getContext() instanceof GoogleMapBaseActivity)
			((GoogleMapBaseActivity) mapView.getContext())
					.setSelectedBalloonIndex(((MapOverlayItem) item).getIndex());
	}

	private void hideBalloon() {
		if (balloonView != null)
			balloonView.setVisibility(View.GONE);
	}
}
