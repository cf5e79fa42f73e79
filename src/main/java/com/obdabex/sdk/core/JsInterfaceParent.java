/*
 * Base for the objects a page calls as obdabex: subclasses keep the WebView and a Handler and
 * implement doAction, which receives the page's argument as a string.
 */
package com.obdabex.sdk.core;

import android.os.Handler;
import android.webkit.WebView;

/**
 * 页面调用的 JS 接口
 */
public abstract class JsInterfaceParent {
	protected final WebView host;
	protected final Handler handler;

	public JsInterfaceParent(WebView host, Handler handler) {
		this.host = host;
		this.handler = handler;
	}

	public abstract void doAction(String jsParams);
}
