/* Stand-in for the Baidu map SDK's MKGeneralListener: told when the map key is refused. Not the real SDK. */
package com.baidu.mapapi;

/**
 * Only the permission callback is declared; the SDK's listener also has onGetNetworkState.
 */
public interface MKGeneralListener {
	void onGetPermissionState(int iError);
}
