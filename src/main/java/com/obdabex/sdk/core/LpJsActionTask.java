/*
 * Main-thread handler for doAction calls from the landing page: action close finishes the hosting
 * activity, anything else goes as onEvent to the AdView last stored in AppActivity.adView.
 */
package com.obdabex.sdk.core;

import android.app.Activity;

import com.obdabex.sdk.core.util.Logger;

import org.json.JSONObject;

// 落地页的 doAction：close 关闭落地页，否则交给广告的应用
class LpJsActionTask implements Runnable {
	final LPJsInterface owner;
	final String jsParams;

	LpJsActionTask(LPJsInterface owner, String jsParams) {
		this.owner = owner;
		this.jsParams = jsParams;
	}

	@Override
	public void run() {
		try {
			JSONObject params = new JSONObject(jsParams);
			// The cast relies on the WebView being built with an Activity, as AdWebView's
			// constructor requires.
			if ("close".equals(params.optString("action"))) {
				((Activity) owner.host.getContext()).finish();
			} else if (AppActivity.adView != null) {
				// Skipped when no AdView has been stored, so such an event is dropped.
				AppActivity.adView.notifyEvent("onEvent", params);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
