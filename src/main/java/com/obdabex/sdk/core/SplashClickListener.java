/*
 * Click handler for the splash ad: reports onAdClick, opens the landing page from the layout's
 * ClickTracker, and asks the host to finish when extra has act set to 1.
 */
package com.obdabex.sdk.core;

import android.view.View;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.Logger;

import org.json.JSONObject;

class SplashClickListener implements View.OnClickListener {
	SplashClickListener(AdShowTask task) {
		this.task = task;
	}

	final AdShowTask task;

	@Override
	public void onClick(View v) {
		try {
			Logger.info("InitialAd.onClick");
			task.layout.adView.notifyEvent("onAdClick", null);
			JSONObject data = task.layout.tracker.getClickData();
			if (data.optString("url") != null) {
				AppUtils.openClickUrl(task.layout.getContext(),
						task.layout.adView, data);
			}
			// getClickData always supplies an extra object, so act is read without a null check;
			// e.g. Extra {act:1} sends onEvent {needFinish:true}, while a missing act reads as 0.
			if (data.optJSONObject("extra").optInt("act") == 1) {
				task.layout.adView.notifyEvent("onEvent", new JSONObject().put(
						"needFinish", true));
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
