/*
 * Loads a batch of native ads on a thread started by the constructor and hands them to the host
 * app as one onAdReady event whose ads array tags each material with a seqid. The trackers map
 * keeps each material's ClickTracker under that seqid so expose and click, called later from the
 * app or from NativeRegisterClickListener, can find it. The static fetch and reportError are
 * shared with AdvancedAd.
 */
package com.obdabex.sdk.core;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.DeviceUtils;
import com.obdabex.sdk.core.util.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生广告：请求 adNumber 条，每条以 seqid 曝光与点击
 */
public class NativeAd implements Runnable {
	final AdView adView;
	/**
	 * A concurrent map because run fills it on the fetch thread while expose and click read it
	 * from other threads.
	 */
	final Map<String, ClickTracker> trackers = new ConcurrentHashMap<String, ClickTracker>();
	/**
	 * Seqids already exposed; the synchronized set makes the add in expose one atomic
	 * check-and-mark.
	 */
	final Set<String> exposed = Collections.synchronizedSet(new HashSet<String>());

	public NativeAd(AdView adView) {
		this.adView = adView;
		new Thread(this).start();
	}

	// 按广告位请求广告，height 未设置时取屏幕高度
	static JSONArray fetch(AdView adView, int height) throws JSONException {
		// Writes width and height into the view's shared adSize before posting; a non-positive
		// height means screen height in dp, e.g. 2400 px at density 3.0 gives 800.
		Context context = adView.getContext();
		DisplayMetrics dm = DeviceUtils.getDisplayMetrics(context);
		adView.adSize.setWidth((int) (dm.widthPixels / dm.density));
		adView.adSize.setHeight(height > 0 ? height : (int) (dm.heightPixels / dm.density));
		String text = AppUtils.postJson(context, "http://api.adserver.example/v1/json",
				DeviceUtils.buildRequest(context, adView.adSize));
		// An empty reply from postJson makes the JSONObject constructor throw to the caller, while
		// a reply without Ads yields an empty array.
		JSONArray ads = new JSONObject(text).optJSONArray("Ads");
		return ads == null ? new JSONArray() : ads;
	}

	static void reportError(AdView adView, Exception e) {
		Logger.error(e);
		JSONObject data = new JSONObject();
		try {
			// A put failure leaves data empty and onAdFailed is still sent.
			data.put("err", e.getMessage());
		} catch (JSONException e1) {
		}
		adView.notifyEvent("onAdFailed", data);
	}

	@Override
	public void run() {
		try {
			// -1 selects the screen height.
			JSONArray ads = fetch(adView, -1);
			JSONArray materials = new JSONArray();
			for (int i = 0; i < ads.length(); i++) {
				JSONObject material = ads.getJSONObject(i).getJSONObject("Native_material");
				// Seqids are 1-based positions in the response, so the second ad is "2".
				String seqid = String.valueOf(i + 1);
				ClickTracker tracker = new ClickTracker();
				tracker.setMaterial(material);
				trackers.put(seqid, tracker);
				// put stores seqid in the material itself and returns it, so the object the app
				// receives and the one the tracker holds are the same and both carry seqid.
				materials.put(material.put("seqid", seqid));
			}
			if (materials.length() > 0) {
				adView.notifyEvent("onAdReady", new JSONObject().put("ads", materials));
			} else {
				adView.notifyEvent("onAdFailed", new JSONObject().put("hasAd", false));
			}
		} catch (Exception e) {
			reportError(adView, e);
		}
	}

	// 曝光，每条只一次
	public void expose(String seqid) {
		ClickTracker tracker = trackers.get(seqid);
		// exposed.add returns false for a repeat, so each seqid fires its impression URLs at most
		// once; an unknown seqid is ignored and not marked.
		if (tracker != null && exposed.add(seqid)) {
			tracker.startTracking(adView.getContext());
		}
	}

	public void click(Context context, String seqid) {
		ClickTracker tracker = trackers.get(seqid);
		if (tracker != null) {
			// Clicks are not de-duplicated: every click sends onAdClick and opens the landing
			// page.
			adView.notifyEvent("onAdClick", null);
			AppUtils.openClickUrl(context, adView, tracker.getClickData());
		}
	}
}
