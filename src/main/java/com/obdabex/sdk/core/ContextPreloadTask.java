/*
 * Main-thread half of preloading: stores the application context in AdView.appContext and caches
 * the WebView default user agent in AdConfig.userAgent, which every request sends.
 */
package com.obdabex.sdk.core;

import android.content.Context;
import android.webkit.WebSettings;

import com.obdabex.sdk.core.util.AdConfig;
import com.obdabex.sdk.core.util.Logger;

// 预加载的主线程部分
class ContextPreloadTask implements Runnable {
	final Context context;

	ContextPreloadTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// The application context is kept rather than the given one, so the static field does not
		// hold an activity.
		AdView.appContext = context.getApplicationContext();
		try {
			AdConfig.userAgent = WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
