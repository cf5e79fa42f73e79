/*
 * Base WebView for ad pages: turns on JavaScript and exposes a JsInterface under the name obdabex,
 * giving it this view and a Handler on the main looper.
 */
package com.obdabex.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * 广告片段所在的 web view，页面以 obdabex.doAction(json) 调用 JsInterface
 */
public class JsHost extends WebView {
	final AdView adView;

	public JsHost(Context context, AdView adView) {
		super(context);
		this.adView = adView;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsInterface(this, new Handler(Looper.getMainLooper())),
				"obdabex");
	}
}
