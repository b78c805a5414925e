/*
 * Static state set once from any context. updateProxySettings reads the system proxy of the active
 * network into proxy. It does nothing until setContext has run.
 */
package com.norraria.http;

import org.apache.http.HttpHost;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;

/**
 * Shared settings of the library's HTTP requests: the application context and the proxy of the
 * active network.
 */
public class BetterHttp {

	private static Context appContext;
	// Proxy that requests go through; null means a direct connection.
	private static HttpHost proxy;

	public static void setContext(Context context) {
		// The application context is kept, so this static field holds on to no activity.
		appContext = context.getApplicationContext();
	}

	// Reads the system proxy of the active network again (call after a connectivity change).
	public static void updateProxySettings() {
		if (appContext == null) {
			return;
		}
		ConnectivityManager connectivity = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		ProxyInfo info = connectivity.getProxyForNetwork(connectivity.getActiveNetwork());
		// A direct connection is chosen unless the network is connected and names a host with a
		// positive port.
		if (network != null && network.isConnected() && info != null && info.getHost() != null && info.getPort() > 0) {
			proxy = new HttpHost(info.getHost(), info.getPort());
		} else {
			proxy = null;
		}
	}
}
