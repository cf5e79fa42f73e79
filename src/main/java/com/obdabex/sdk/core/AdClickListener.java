/*
 * Handles a tap on an interstitial: it reports onAdClick through the owning AdView, opens the
 * tracker's URL, and then closes the interstitial. Any failure is only logged.
 */
package com.obdabex.sdk.core;

import android.view.View;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.Logger;

class AdClickListener implements View.OnClickListener {
	final CloseableAdView interstitial;

	AdClickListener(CloseableAdView closeableAdView) {
		this.interstitial = closeableAdView;
	}

	@Override
	public void onClick(View v) {
		try {
			interstitial.adView.notifyEvent("onAdClick", null);
			AppUtils.openAd(interstitial.getContext(),
					interstitial.adView, interstitial.tracker.getUrl());
			interstitial.closeAd();
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
