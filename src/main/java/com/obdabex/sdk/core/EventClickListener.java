/*
 * Tap handler that reports onEvent through the interstitial's AdView and then closes the
 * interstitial.
 */
package com.obdabex.sdk.core;

import android.view.View;

class EventClickListener implements View.OnClickListener {
	final CloseableAdView interstitial;

	EventClickListener(CloseableAdView closeableAdView) {
		this.interstitial = closeableAdView;
	}

	@Override
	public void onClick(View v) {
		interstitial.adView.notifyEvent("onEvent", null);
		interstitial.closeAd();
	}
}
