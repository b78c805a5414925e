/*
 * On every received broadcast, gives BetterHttp the current context and then refreshes its proxy
 * settings.
 */
package com.norraria.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangedBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BetterHttp.setContext(context);
		// 连接变化时更新代理设置
		BetterHttp.updateProxySettings();
	}
}
