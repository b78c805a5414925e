/* Stand-in for the Baidu map SDK's LocationListener. Not the real SDK. */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
