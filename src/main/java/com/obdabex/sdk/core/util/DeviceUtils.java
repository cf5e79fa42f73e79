/*
 * Reads screen metrics and keeps the host's shellV, appSid and cid in private SharedPreferences.
 * buildRequest merges those with the AdSize fields, AdConfig values and device build info into the
 * JSON body of every ad request. The setters must run before buildRequest for their values to be
 * sent; until then those fields are empty strings.
 */
package com.obdabex.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obdabex.sdk.core.AdSize;
import com.obdabex.sdk.core.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息与广告请求参数
 */
public class DeviceUtils {
	private static final String PREFS = "obdabex_sdk";

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setShellVersion(Context context, double shellV) {
		// shellV is stored as text, so 1 becomes "1.0"; commit writes synchronously, so a request
		// built right afterwards sees the value.
		prefs(context).edit().putString("shellV", String.valueOf(shellV)).commit();
	}

	public static void setAppSid(Context context, String appSid) {
		prefs(context).edit().putString("appSid", appSid).commit();
	}

	public static void setCid(Context context, String cid) {
		prefs(context).edit().putString("cid", cid).commit();
	}

	// 每次广告请求的 JSON
	public static JSONObject buildRequest(Context context, AdSize adSize) {
		SharedPreferences prefs = prefs(context);
		DisplayMetrics dm = getDisplayMetrics(context);
		JSONObject request = new JSONObject();
		try {
			// Every field is put on each call; width, height, page and type reflect whatever the
			// calling fetch task last wrote into the shared adSize.
			request.put("adSize", adSize.getAdSize()).put("adid", adSize.getAdId())
					.put("adNumber", adSize.getAdNumber())
					.put("width", adSize.getWidth())
					.put("height", adSize.getHeight())
					.put("page", adSize.getPage()).put("type", adSize.getType())
					.put("shellV", prefs.getString("shellV", ""))
					.put("appSid", prefs.getString("appSid", ""))
					.put("cid", prefs.getString("cid", ""))
					.put("channel", AdConfig.channel)
					.put("ua", AdConfig.userAgent)
					.put("sdkV", AdView.cur_sdk_version)
					.put("pkg", context.getPackageName())
					.put("sw", dm.widthPixels).put("sh", dm.heightPixels)
					.put("density", dm.density)
					.put("osv", Build.VERSION.RELEASE)
					.put("model", Build.MODEL).put("brand", Build.BRAND);
		} catch (JSONException e) {
			// A put failure is only logged, and the partly filled object is still returned.
			Logger.error(e);
		}
		return request;
	}
}
