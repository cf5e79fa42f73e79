/*
 * Runs after the splash load and builds the visible splash ad from the bitmaps held in
 * SplashAdLayout. With a main bitmap and an AdView it stacks the full-size image, the countdown
 * box in the top-right corner and an optional logo in the bottom-right, then fires onAdShow,
 * starts click tracking and schedules the first countdown tick. Without them it reports onAdFailed
 * with reason 1 and starts the countdown right away.
 */
package com.obdabex.sdk.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdabex.sdk.core.util.DeviceUtils;
import com.obdabex.sdk.core.util.Logger;

import org.json.JSONObject;

//广告展示task
class AdShowTask implements Runnable {

	AdShowTask(SplashAdLayout layout) {
		this.layout = layout;
	}

	final SplashAdLayout layout;

	@Override
	public void run() {
		if (layout.mainBitmap != null && layout.adView != null) {
			layout.mainImage.setImageBitmap(layout.mainBitmap);
			layout.mainImage.setScaleType(ImageView.ScaleType.FIT_XY);

			layout.container.addView(layout.mainImage, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			layout.container.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(0, 30, 20, 0);
			layout.container.addView(layout.infoLayout, lp);
			if (layout.logoBitmap != null) {
				layout.logoImage.setImageBitmap(layout.logoBitmap);
				RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int width = DeviceUtils.getDisplayMetrics(layout.activity).widthPixels;
				// Logo box scales with screen width, e.g. 1080 px wide gives 90 by 54 px.
				lpp.width = width / 12;
				lpp.height = width / 20;
				layout.logoImage.setScaleType(ImageView.ScaleType.FIT_END);
				lpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layout.container.addView(layout.logoImage, lpp);
			}
			layout.adView.notifyEvent("onAdShow", null);
			layout.tracker.startTracking(layout.getContext());
			layout.handler.postDelayed(layout.countdownTask, 1000);

			layout.setOnClickListener(new SplashClickListener(this));

		} else {
			try {
				layout.adView.notifyEvent("onAdFailed", new JSONObject().put(
						"reason", 1));
				// Posted with no delay, so the first tick lowers countdown from 5 to 4 at once and
				// later ticks follow each second.
				layout.handler.post(layout.countdownTask);
				Logger.warn("initialAd failed");
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}
}
