/*
 * Static helpers for the SDK's I/O. Every HTTP call goes through open, which sets timeouts and the
 * cached user agent, and postJson, loadBitmap and canOpen turn failures into an empty string, null
 * or false instead of throwing. The landing page opens by storing the AdView in AppActivity.adView
 * and starting AdActivity with url and extra as intent extras. The download helpers read and write
 * the records kept by DownloadStore, keyed by package name.
 */
package com.obdabex.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdabex.sdk.core.AdActivity;
import com.obdabex.sdk.core.AppActivity;
import com.obdabex.sdk.core.AdView;
import com.obdabex.sdk.download.DownloadStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络、图片、落地页与下载状态工具
 */
public class AppUtils {

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 20 s per read, so a stalled server ends in an exception that callers
		// turn into their failure value.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("User-Agent", AdConfig.userAgent);
		return conn;
	}

	// 提交 JSON，返回应答文本；失败返回 ""
	public static String postJson(Context context, String url, JSONObject json) {
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			// The body is the JSON text encoded as UTF-8.
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1, collecting all bytes before decoding so a multi-byte
			// UTF-8 character split across buffers stays intact.
			for (int n; (n = in.read(buffer)) > 0;) {
				text.write(buffer, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (Exception e) {
			// Callers must treat the empty result as no reply; BannerFetchTask, SplashLoadTask and
			// NativeAd.fetch then fail while parsing it.
			Logger.log("postJson failed", url, e);
			return "";
		}
	}

	public static Bitmap loadBitmap(String url) {
		try {
			InputStream in = open(url).getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, so callers see null for
				// both network and format failures.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.log("loadBitmap failed", url, e);
			return null;
		}
	}

	// 随库发布的图片，在类路径的 assets/ 下
	public static Bitmap loadAssetBitmap(String name) {
		// The leading slash makes the path absolute on the class path rather than relative to this
		// package.
		return BitmapFactory.decodeStream(AppUtils.class
				.getResourceAsStream("/assets/" + name));
	}

	// 曝光监测，在后台线程请求
	public static void trackUrl(Context context, final String url) {
		// A new thread per URL keeps network access off the caller's thread; the result is
		// discarded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// canOpen does not use its context, so null is passed.
				canOpen(null, url);
			}
		}).start();
	}

	// 立即请求，服务器应答成功时返回 true
	public static boolean canOpen(Context context, String url) {
		try {
			HttpURLConnection conn = open(url);
			int code = conn.getResponseCode();
			// Only the status is needed, so the connection is released right after reading it;
			// e.g. 204 gives true and 404 gives false.
			conn.disconnect();
			return code >= 200 && code < 300;
		} catch (Exception e) {
			Logger.log("request failed", url, e);
			return false;
		}
	}

	public static void openAd(Context context, AdView adView, String url) {
		// Ad page clicks carry no extra, so an empty object is passed.
		openLandingPage(context, adView, url, new JSONObject());
	}

	public static void openClickUrl(Context context, AdView adView, JSONObject data) {
		JSONObject extra = data.optJSONObject("extra");
		openLandingPage(context, adView, data.optString("url"),
				extra == null ? new JSONObject() : extra);
	}

	private static void openLandingPage(Context context, AdView adView, String url,
			JSONObject extra) {
		// The AdView travels through a static field rather than the intent, so only the most
		// recently opened landing page's AdView is reachable; LpJsActionTask reads it.
		AppActivity.adView = adView;
		Intent intent = new Intent(context, AdActivity.class);
		intent.putExtra("url", url);
		// extra travels as a JSON string because an intent cannot carry a JSONObject.
		intent.putExtra("extra", extra.toString());
		// Starting an activity from a non-Activity context such as the application context
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean isLargeScreen(Context context) {
		// Masks the size bits of screenLayout; large and xlarge both count as large.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isInstalled(Context context, String pkg) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed.
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 该包下载的文件已完整保存
	public static boolean isDownloaded(Context context, String pkg) {
		// Loads only this package's record; no record means not downloaded.
		JSONObject task = DownloadStore.load(context, new JSONArray().put(pkg)).optJSONObject(pkg);
		if (task == null) {
			return false;
		}
		File file = new File(task.optString("file"));
		// Complete means a regular file whose length equals totalSize; a missing totalSize reads
		// as -1, which no file length matches.
		return file.isFile() && file.length() == task.optLong("totalSize", -1);
	}

	// 下载记录中该 url 的状态，没有记录时以 url 为键
	public static void setDownloadStatus(Context context, String url, int status) {
		String key = url;
		JSONObject tasks = DownloadStore.load(context, null);
		// Finds the record whose url matches; with several matches the last one iterated wins, and
		// with none the record is keyed by the url itself.
		for (Iterator<String> it = tasks.keys(); it.hasNext();) {
			String pkg = it.next();
			if (url.equals(tasks.optJSONObject(pkg).optString("url"))) {
				key = pkg;
			}
		}
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("url", url);
		values.put("status", String.valueOf(status));
		// The status is stored as a string together with the url.
		DownloadStore.update(context, key, values);
	}

	// url 中的文件名，不带扩展名
	public static String getFileName(String url) {
		// Query and fragment are dropped first; e.g. a path ending in /a/app.v2.apk?x=1 gives
		// app.v2.
		String name = url.replaceAll("[?#].*", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name starting with a dot, such as .apk, whole, and a name without a dot
		// is returned as is.
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
