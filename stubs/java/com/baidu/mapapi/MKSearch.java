/*
 * Stand-in for the Baidu map SDK's MKSearch: a driving search plans the straight line from start to
 * end and delivers it to the listener on the main thread. Not the real SDK.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start, end,
				new MKRoutePlan(new MKRoute(new GeoPoint[] { start.pt, end.pt })));
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The error is always 0 here; the SDK passes a nonzero code when a search fails.
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}
}
