package com.obdabex.sdk.core;

class RefreshLoop implements Runnable {

	final TimerStarter owner;

	RefreshLoop(TimerStarter timerStarter) {
		this.owner = timerStarter;
	}

	@Override
	public void run() {
		while (true) {
			if (System.currentTimeMillis()
					- owner.interstitial.startTime > 10 * 60000) {
				owner.interstitial.adView.handler
						.post(owner.interstitial.closeTask);
			}
			try {
				Thread.sleep(60000);
			} catch (Exception e) {
			}
		}
	}
}
