/*
 * Banner WebView that inherits the obdabex bridge from JsHost and renders a snippet by writing it
 * from an inline script.
 */
package com.obdabex.sdk.core;

import android.content.Context;

/**
 * 横幅广告 view
 */
public class BannerView extends JsHost {

	public BannerView(Context context, AdView adView) {
		super(context, adView);
	}

	// 片段已按 JS 字符串转义，由页面写出
	public void showSnippet(AdSnippet ad) {
		// The snippet lands inside a double-quoted JS string, which is why BannerFetchTask escapes
		// quotes and line breaks; the base URL is null.
		loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><script>document.write(\""
				+ ad.snippet + "\");</script></body></html>", "text/html", "utf-8", null);
	}
}
