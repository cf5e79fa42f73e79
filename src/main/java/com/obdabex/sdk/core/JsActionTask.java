/*
 * Main-thread handler for one doAction call from the ad page: parses the JSON argument and either
 * opens the landing page or forwards the whole object to the host app as onEvent.
 */
package com.obdabex.sdk.core;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.Logger;

import org.json.JSONObject;

// 广告页面的 doAction：有 url 则点击并打开落地页，否则交给应用
class JsActionTask implements Runnable {
	final JsInterface owner;
	final String jsParams;

	JsActionTask(JsInterface owner, String jsParams) {
		this.owner = owner;
		this.jsParams = jsParams;
	}

	@Override
	public void run() {
		try {
			JSONObject params = new JSONObject(jsParams);
			AdView adView = owner.jsHost.adView;
			String url = params.optString("url");
			// optString gives an empty string for a missing url, so {"url":""} and {} both go to
			// onEvent; malformed JSON is only logged.
			if (url.length() > 0) {
				adView.notifyEvent("onAdClick", null);
				AppUtils.openAd(adView.getContext(), adView, url);
			} else {
				adView.notifyEvent("onEvent", params);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
