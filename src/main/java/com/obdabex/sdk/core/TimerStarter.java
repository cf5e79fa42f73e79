/*
 * Launches the RefreshLoop on a new thread so its sleeps stay off the caller's thread.
 */
package com.obdabex.sdk.core;

class TimerStarter implements Runnable {

	final CloseableAdView interstitial;

	TimerStarter(CloseableAdView closeableAdView) {
		this.interstitial = closeableAdView;
	}

	@Override
	public void run() {
		new Thread(new RefreshLoop(this)).start();
	}
}
