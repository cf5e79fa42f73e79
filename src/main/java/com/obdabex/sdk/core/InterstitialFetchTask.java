/*
 * Background fetch for an interstitial: sizes the shared adSize to the screen in dp, posts the
 * request and, from the first ad, loads and scales the image into owner.interstitial.adBitmap and
 * an optional logo bitmap before reporting onAdReady. No ad gives onAdFailed with hasAd false, and
 * any exception gives onAdFailed with its message. After every outcome it clears
 * CloseableAdView.closed.
 */
package com.obdabex.sdk.core;

import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.DeviceUtils;
import com.obdabex.sdk.core.util.Logger;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

class InterstitialFetchTask implements Runnable {

	final FetchStarter owner;

	InterstitialFetchTask(FetchStarter fetchStarter) {
		this.owner = fetchStarter;
	}

	@Override
	public void run() {
		// startTime records when this fetch began.
		owner.interstitial.startTime = System.currentTimeMillis();

		final int screenHeight = DeviceUtils.getDisplayMetrics(owner.interstitial.adView.getContext()).heightPixels;
		final int screenWidth = DeviceUtils.getDisplayMetrics(owner.interstitial.adView.getContext()).widthPixels;
		final float density = DeviceUtils.getDisplayMetrics(owner.interstitial.adView.getContext()).density;

		// Pixels are divided by density to get dp; e.g. 1920 px at density 3.0 gives a height of
		// 640.
		owner.interstitial.adView.adSize
				.setHeight((int) (screenHeight / density));
		owner.interstitial.adView.adSize.setWidth((int) (screenWidth / density));
		owner.interstitial.adView.adSize.setPage(0);

		final JSONObject request = DeviceUtils.buildRequest(owner.interstitial.adView.getContext(),
				owner.interstitial.adView.adSize);

		// postJson catches its own errors and returns an empty string, which then fails to parse
		// below and is reported as onAdFailed with err.
		String result = AppUtils.postJson(owner.interstitial.adView.getContext(),
				"http://api.ad-sdk.example/v1/json", request).replaceAll(
				"[\\t\\n\\r]", " ");

		try {
			JSONObject datas = new JSONObject(result);
			// getJSONArray throws when Ads is missing, so that case ends in the catch with err
			// rather than hasAd false.
			JSONArray array = datas.getJSONArray("Ads");

			if (array != null && array.length() > 0) {

				JSONObject dataObj = (JSONObject) array.get(0);
				JSONObject material = (JSONObject) dataObj.get("Native_material");

				// The material reaches the tracker before any image loads, so the click data is
				// set even if bitmap loading fails.
				owner.interstitial.tracker.setMaterial(material);

				String imgpath = material.getString("Image_url");
				String adlogo = material.optString("Mob_adlogo");

				try {
					// A decode failure is ignored and the raw strings are used.
					imgpath = URLDecoder.decode(imgpath);
					adlogo = URLDecoder.decode(adlogo);
				} catch (Exception e1) {
				}

				// loadBitmap returns null on failure; getHeight below then throws and the catch
				// reports onAdFailed.
				owner.interstitial.adBitmap = AppUtils.loadBitmap(imgpath);
				if (!TextUtils.isEmpty(adlogo)) {
					owner.interstitial.logoBitmap = AppUtils
							.loadBitmap("http://bid.adview.cn/images/adlogo.png");
				}
				// shortSide is the smaller screen dimension, so the scaling holds in either
				// orientation.
				int shortSide = screenWidth > screenHeight ? screenHeight : screenWidth;

				// Width is 90% of shortSide and height keeps the image ratio against 85% of
				// shortSide; e.g. shortSide 1080 and a 600x400 image give 972 by 612
				// (1080*0.85*400/600).
				owner.interstitial.adBitmap = ThumbnailUtils.extractThumbnail(
						owner.interstitial.adBitmap, (int) (shortSide * 0.9),
						(int) (shortSide * 0.85 * owner.interstitial.adBitmap
								.getHeight() / owner.interstitial.adBitmap
								.getWidth()));

				owner.interstitial.adView.notifyEvent("onAdReady",
						null);
			} else {
				owner.interstitial.adView.notifyEvent("onAdFailed",
						new JSONObject().put("hasAd", false));
			}
		} catch (Exception e) {
			Logger.log(e);
			try {
				owner.interstitial.adView.notifyEvent("onAdFailed",
						new JSONObject().put("err", e.getMessage()));
			} catch (Exception e1) {
			}
		}

		// Follows the try/catch, so it runs after success, no ad and failure alike.
		CloseableAdView.closed.set(false);
	}
}
