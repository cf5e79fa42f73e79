/*
 * Turns a host Activity into a fullscreen portrait page that shows one AdWebView, built from the
 * url and extra strings in the launching intent. The static adView is passed to the web view as it
 * stands, so whichever AdView was stored there last receives its events.
 */
package com.obdabex.sdk.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obdabex.sdk.core.util.AdWebView;
import com.obdabex.sdk.core.util.Logger;

import org.json.JSONObject;

public class AppActivity {
	public static AdView adView;
	private final Activity activity;

	Handler handler = new Handler();

	public AppActivity(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		// The window flags and the feature request come before setContentView, because requesting
		// a window feature after content is set throws.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Logger.log("core AppActivity:");

		try {
			String url = activity.getIntent().getStringExtra("url");
			// A missing or malformed extra throws here, so no content view is set and the error is
			// only logged.
			JSONObject extra = new JSONObject(activity.getIntent()
					.getStringExtra("extra"));
			AdWebView webView = new AdWebView(activity, adView, handler, url,
					extra);

			Logger.log("url:", url, "extra:", extra);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			activity.setContentView(webView, params);
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
