/*
 * Keeps one JSON object per key in a private SharedPreferences file, stored as its text. Every
 * method is synchronized on the class, so update's read, merge and write run as one step against
 * other callers of this class.
 */
package com.obdabex.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdabex.sdk.core.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载记录，按包名保存在 SharedPreferences
 */
public class DownloadStore {
	private static final String PREFS = "obdabex_downloads";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// keys 为 null 时返回全部
	public static synchronized JSONObject load(Context context, JSONArray keys) {
		SharedPreferences prefs = prefs(context);
		Collection<String> names = prefs.getAll().keySet();
		// Given a keys array, only those names are read; a name with no stored text is left out of
		// the result, and text that does not parse is logged and skipped.
		if (keys != null) {
			names = new ArrayList<String>();
			for (int i = 0; i < keys.length(); i++) {
				names.add(keys.optString(i));
			}
		}
		JSONObject result = new JSONObject();
		for (String name : names) {
			String text = prefs.getString(name, null);
			try {
				if (text != null) {
					result.put(name, new JSONObject(text));
				}
			} catch (JSONException e) {
				Logger.log(e);
			}
		}
		return result;
	}

	static synchronized void save(Context context, String key, JSONObject entry) {
		// commit writes synchronously, so a load right after this sees the entry.
		prefs(context).edit().putString(key, entry.toString()).commit();
	}

	public static synchronized void update(Context context, String key,
			HashMap<String, String> keyValues) {
		// Values are stored as strings, so status becomes "1", but org.json's getInt still reads
		// it as 1. A missing entry starts empty, so only the given keys are saved.
		JSONObject entry = load(context, new JSONArray().put(key)).optJSONObject(key);
		if (entry == null) {
			entry = new JSONObject();
		}
		try {
			for (Map.Entry<String, String> value : keyValues.entrySet()) {
				entry.put(value.getKey(), value.getValue());
			}
		} catch (JSONException e) {
			Logger.log(e);
		}
		save(context, key, entry);
	}
}
