/*
 * Reports an advanced ad's impression: pings every tracking URL from trackingData through
 * AppUtils.trackUrl, then sends onAdShow with an empty JSON object.
 */
package com.obdabex.sdk.core;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//界面的展示,以及曝光监测
class AdShowNotifier implements Runnable {
	final AdvancedAd host;

	AdShowNotifier(AdvancedAd host) {
		this.host = host;
	}

	@Override
	public void run() {
		try {
			if (host.trackingData != null) {
				JSONArray urls = host.trackingData.getTrackingUrls();//获取曝光url
				for (int i = 0; i < urls.length(); i++) {
					AppUtils.trackUrl(host.adView.getContext(), urls.get(i)
							.toString());
				}
			}
			// Skipped when a URL cannot be read, because the JSONException jumps straight to the
			// catch.
			host.adView.notifyEvent("onAdShow", new JSONObject());
		} catch (JSONException e) {
			Logger.error(e);
		}
	}
}
