/*
 * Background load of one splash ad: sizes the request to the screen in dp, posts it and, from the
 * first ad, stores the material in layout.tracker and loads the main and optional logo bitmaps
 * onto the layout. It reports onAdReady, onAdFailed with hasAd false, or onAdFailed with the error
 * message. The finally block posts layout.showTask to layout.handler, so the show step runs after
 * every outcome, including one where no bitmap was loaded.
 */
package com.obdabex.sdk.core;

import android.text.TextUtils;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.DeviceUtils;
import com.obdabex.sdk.core.util.Logger;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

//开屏广告加载task
class SplashLoadTask implements Runnable {
	final SplashAdLayout layout;

	SplashLoadTask(SplashAdLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		try {
			int height = DeviceUtils.getDisplayMetrics(layout.activity).heightPixels;
			int width = DeviceUtils.getDisplayMetrics(layout.activity).widthPixels;
			float density = DeviceUtils.getDisplayMetrics(layout.activity).density;

			// Screen pixels over density give dp; e.g. 1080 px wide at density 2.0 gives a width
			// of 540.
			layout.adView.adSize.setHeight((int) (height / density));
			layout.adView.adSize.setWidth((int) (width / density));
			// Type 0 is written to the shared adSize before the request is built.
			layout.adView.adSize.setType(0);

			JSONObject postData = DeviceUtils.buildRequest(layout.activity,
					layout.adView.adSize);
			String text = AppUtils.postJson(layout.activity,
					"http://api.adserver.example/v1/json", postData).replaceAll("[\\t\\n\\r]", " ");
			JSONObject json = new JSONObject(text);
			// getJSONArray throws for a missing Ads key, so that case takes the error path with
			// err rather than hasAd false; an empty postJson reply already fails in the
			// constructor above.
			JSONArray adList = json.getJSONArray("Ads");
			if (adList != null && adList.length() > 0) {
				JSONObject configOfAd = (JSONObject) adList.get(0);
				JSONObject material = (JSONObject) configOfAd
						.get("Native_material");
				Logger.info("initialAd nativeAd:" + material);
				// The material is stored before the images load, so clicks work even if an image
				// fails.
				layout.tracker.setMaterial(material);
				String url = material.getString("Image_url");
				String logoUrl = material.optString("Mob_adlogo");
				try {
					// Decoding errors are ignored and the undecoded values kept.
					url = URLDecoder.decode(url);
					logoUrl = URLDecoder.decode(logoUrl);
				} catch (Exception t) {
				}
				layout.mainBitmap = AppUtils.loadBitmap(url);
				if (!TextUtils.isEmpty(logoUrl)) {
					// Fetched only when Mob_adlogo is non-empty; otherwise logoBitmap is left
					// untouched.
					layout.logoBitmap = AppUtils.loadBitmap(logoUrl);
				}
				Logger.info("initialAd:" + layout.mainBitmap);
				// Sent even when loadBitmap returned null for the main image.
				layout.adView.notifyEvent("onAdReady", null);
			} else {
				layout.adView.notifyEvent("onAdFailed",
						new JSONObject().put("hasAd", false));
			}
		} catch (Exception e) {
			try {
				layout.adView.notifyEvent("onAdFailed",
						new JSONObject().put("err", e.getMessage()));
			} catch (Exception e1) {
			}
			Logger.error(e);
		} finally {
			// Posting from finally means an exception thrown while reporting cannot skip the show
			// step.
			layout.handler.post(layout.showTask);
		}
	}
}
