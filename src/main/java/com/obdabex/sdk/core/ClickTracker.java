/*
 * Wraps one ad's Native_material JSON and derives from it the click data handed to
 * AppUtils.openClickUrl and the impression URLs it fires.
 */
package com.obdabex.sdk.core;

import android.content.Context;

import com.obdabex.sdk.core.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条广告的素材：点击地址、附加信息与曝光监测
 */
public class ClickTracker {
	/**
	 * Starts as an empty object, so every getter returns empty values before setMaterial is
	 * called.
	 */
	private JSONObject material = new JSONObject();

	public void setMaterial(JSONObject material) {
		this.material = material;
	}

	public String getUrl() {
		return material.optString("Click_url");
	}

	public JSONObject getClickData() {
		JSONObject extra = material.optJSONObject("Extra");
		try {
			// A missing Extra becomes an empty object so callers can read extra without a null
			// check; e.g. {Click_url:u} yields {url:u, extra:{}}.
			return new JSONObject().put("url", getUrl()).put("extra",
					extra == null ? new JSONObject() : extra);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public JSONArray getTrackingUrls() {
		JSONArray urls = material.optJSONArray("Impression_urls");
		return urls == null ? new JSONArray() : urls;
	}

	public void startTracking(Context context) {
		JSONArray urls = getTrackingUrls();
		for (int i = 0; i < urls.length(); i++) {
			// Each URL is requested on its own thread by trackUrl; calling this twice fires the
			// impressions twice, which NativeAd.expose prevents per seqid.
			AppUtils.trackUrl(context, urls.optString(i));
		}
	}
}
