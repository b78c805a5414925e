package com.norraria.http;

import org.apache.http.HttpHost;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * Shared settings of the library's HTTP requests: the application context and the proxy of the
 * active network.
 */
public class BetterHttp {

	private static Context appContext;
	// Proxy that requests go through; null means a direct connection.
	private static HttpHost proxy;

	public static void setContext(Context context) {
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
		String host = Proxy.getHost(appContext);
		int port = Proxy.getPort(appContext);
		if (network != null && network.isConnected() && host != null && port > 0) {
			proxy = new HttpHost(host, port);
		} else {
			proxy = null;
		}
	}
}
