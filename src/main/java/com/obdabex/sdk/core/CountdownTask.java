/*
 * Splash countdown tick: lowers SplashAdLayout.countdown, refreshes the label and re-posts itself
 * each second until the count reaches zero, then sends onEvent with needFinish true.
 */
package com.obdabex.sdk.core;

import android.view.ViewGroup;

import com.obdabex.sdk.core.util.Logger;

import org.json.JSONObject;

class CountdownTask implements Runnable {
	final SplashAdLayout layout;

	CountdownTask(SplashAdLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		try {
			// Decrement comes first, so a start value of 5 ends on the fifth tick.
			layout.countdown--;
			if (layout.countdown == 0) {
				layout.adView.notifyEvent("onEvent",
						new JSONObject().put("needFinish", true));
				ViewGroup vg = (ViewGroup) layout.getParent();
				if (vg instanceof AdView) {
					vg = (ViewGroup) vg.getParent();
				}
			} else {
				layout.countdownText.setText("广告等待 " + layout.countdown + "s");
				layout.handler.postDelayed(layout.countdownTask, 1000);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
