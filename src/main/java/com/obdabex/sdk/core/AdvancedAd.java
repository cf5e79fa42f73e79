/*
 * Requests one ad on a background thread started by the constructor, keeps its material in a
 * ClickTracker and reports onAdReady with that material, or onAdFailed. init posts an
 * AdShowNotifier to the view's handler, and handleClick opens the landing page from the stored
 * click data.
 */
package com.obdabex.sdk.core;

import android.content.Context;

import com.obdabex.sdk.core.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高级广告：请求一条广告交给应用绘制，注册后曝光，点击打开落地页
 */
public class AdvancedAd implements Runnable {
	final AdView adView;
	final int advancedSize;
	ClickTracker trackingData;

	public AdvancedAd(AdView adView, int advancedSize) {
		this.adView = adView;
		this.advancedSize = advancedSize;
		// The fetch starts as soon as the object exists; advancedSize is passed to NativeAd.fetch
		// as the height, so 0 or less falls back to the screen height.
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			JSONArray ads = NativeAd.fetch(adView, advancedSize);
			if (ads.length() > 0) {
				JSONObject material = ads.getJSONObject(0).getJSONObject("Native_material");
				ClickTracker tracker = new ClickTracker();
				tracker.setMaterial(material);
				// Written by the fetch thread and read by handleClick; it stays null until a fetch
				// returns at least one ad.
				trackingData = tracker;
				adView.notifyEvent("onAdReady", material);
			} else {
				adView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false));
			}
		} catch (Exception e) {
			NativeAd.reportError(adView, e);
		}
	}

	public void init() {
		adView.handler.post(new AdShowNotifier(this));
	}

	// 广告未加载时不处理
	public void handleClick(Context context) {
		if (trackingData != null) {
			adView.notifyEvent("onAdClick", null);
			AppUtils.openClickUrl(context, adView, trackingData.getClickData());
		}
	}
}
