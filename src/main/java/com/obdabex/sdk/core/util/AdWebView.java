/*
 * Landing-page WebView: JavaScript on, LPJsInterface exposed as obdabex, downloads handed to
 * DownloadStartListener with the activity and the ad's extra JSON, and the url loaded from the
 * constructor.
 */
package com.obdabex.sdk.core.util;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdabex.sdk.core.AdView;
import com.obdabex.sdk.core.LPJsInterface;
import com.obdabex.sdk.download.DownloadStartListener;

import org.json.JSONObject;

/**
 * 落地页 web view
 */
public class AdWebView extends WebView {

	public AdWebView(Activity activity, AdView adView, Handler handler, String url,
			JSONObject extra) {
		super(activity);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new LPJsInterface(this, handler), "obdabex");
		setDownloadListener(new DownloadStartListener(activity, extra));
		// 页面内的链接在本 web view 中打开
		setWebViewClient(new WebViewClient());
		// Loading last means the bridge, download listener and client are all in place before the
		// first page request.
		loadUrl(url);
	}
}
