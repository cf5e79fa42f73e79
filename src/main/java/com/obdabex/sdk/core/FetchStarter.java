/*
 * Starts an InterstitialFetchTask thread. The static closed flag is swapped atomically, so only
 * the first run across all interstitials fetches.
 */
package com.obdabex.sdk.core;

class FetchStarter implements Runnable {
	final CloseableAdView interstitial;

	FetchStarter(CloseableAdView closeableAdView) {
		this.interstitial = closeableAdView;
	}

	@Override
	public void run() {
		if (!CloseableAdView.closed.getAndSet(true)) {
			new Thread(new InterstitialFetchTask(this)).start();
		}
	}
}
