/*
 * Background loop that wakes once a minute until the interstitial's Activity is destroyed. Each
 * time more than ten minutes have passed since startTime, it posts fetchTask to the AdView's
 * handler.
 */
package com.obdabex.sdk.core;

import android.app.Activity;
import android.content.Context;

class RefreshLoop implements Runnable {

	final TimerStarter owner;

	RefreshLoop(TimerStarter timerStarter) {
		this.owner = timerStarter;
	}

	@Override
	public void run() {
		Context context = owner.interstitial.getContext();
		while (!(context instanceof Activity && ((Activity) context).isDestroyed())) {
			if (System.currentTimeMillis()
					- owner.interstitial.startTime > 10 * 60000) {
				owner.interstitial.adView.handler
						.post(owner.interstitial.fetchTask);
			}
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
