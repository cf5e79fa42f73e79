/*
 * Hosts one ad placement whose kind comes from the adSize code in the init JSON: -1 builds an
 * AdvancedAd, 0 a BannerController, 1 a splash layout, 2 a closeable interstitial, and 9 a
 * NativeAd. Static fields hold settings shared by every instance, such as the app context, the
 * carousel and exit flags, the blacklist, the proxy loader and the package name. Host code reaches
 * the ad through invokeNonStatic and the adx register methods. Events come back through
 * notifyEvent to the Callback given at construction or through setListener.
 */
package com.obdabex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obdabex.sdk.core.util.AdConfig;
import com.obdabex.sdk.core.util.DeviceUtils;
import com.obdabex.sdk.core.util.Logger;
import com.obdabex.sdk.download.DownloadMonitor;

import java.util.List;

import org.json.JSONObject;

public final class AdView extends RelativeLayout {

	public static final String cur_sdk_version = "4.09";

	/**
	 * Every initAd call overwrites this, so it holds the context of the most recently built
	 * AdView.
	 */
	static Context appContext;

	protected static boolean bannerCarousel = true;
	static boolean exitEnabled = true;

	/**
	 * Bound to the main looper, so work posted from any thread runs on the UI thread.
	 */
	public static Handler dlHandler = new MainHandler(Looper.getMainLooper());

	public static boolean iconShow = true;

	static List<String> blackList = null;

	private static ClassLoader proxyLoader = null;
	private static String packageName = "com.obdabex.sdk";

	protected AdvancedAd advancedAds;

	public BannerController banner;
	CloseableAdView interstitial;
	NativeAd nativeAd;

	/**
	 * Also reset in initAd, so it records when setup ran rather than only when the object was
	 * allocated.
	 */
	long initTime = System.currentTimeMillis();
	int adCount = 0;
	int defaultVisibility = View.INVISIBLE;
	protected AdSize adSize = new AdSize();

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the view; banner refresh tasks are posted here.
	 */
	public final Handler handler = new Handler();
	boolean bannerStarted = false;
	/**
	 * Last window visibility reported to onWindowVisibilityChanged; getVisibility returns this
	 * instead of the View's own state.
	 */
	int visibility = View.INVISIBLE;

	Callback callback;

	// 切换广告
	public void setBannerCarousel(boolean carousel) {
		AdView.bannerCarousel = carousel;
	}

	// 切换广告时间
	public void setBannerTime(int time) {
		// Seconds are stored as milliseconds, so 5 becomes 5000. The value is static and applies
		// to every banner.
		AdConfig.bannerInterval = time * 1000;
	}

	/**
	 * Once this is cleared, onPreLoad no longer posts ContextPreloadTask.
	 */
	public static void closeXmain() {
		exitEnabled = false;
	}

	public AdView(Context context, JSONObject data, Callback listener) {
		super(context);
		callback = listener;
		initAd(context, data);
	}

	/**
	 * iconShow is static, so this constructor changes the flag for every AdView.
	 */
	public AdView(Context context, JSONObject data, boolean icon) {
		super(context);
		AdView.iconShow = icon;
		initAd(context, data);
	}

	private void initAd(Context context, JSONObject data) {
		appContext = context;

		try {
			// getDefaultUserAgent exists only from API 17, so older devices build a throwaway
			// WebView to read the agent string. Any failure leaves AdConfig.userAgent unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				AdConfig.userAgent = WebSettings.getDefaultUserAgent(context);
			} else {
				AdConfig.userAgent = new WebView(context).getSettings()
						.getUserAgentString();
			}
		} catch (Exception e) {
		}

		initTime = System.currentTimeMillis();

		Logger.log("adView initialized:" + data);

		// optDouble returns NaN when shellV is missing, and NaN >= 1 is false. Size, id and count
		// are therefore read only for shell version 1 or higher; otherwise adSize keeps its
		// defaults.
		if (data.optDouble("shellV") >= 1) {
			try {
				// getInt throws if adSize is missing, and that also skips the adid and adNumber
				// reads that follow in the same try.
				adSize.setAdSize(data.getInt("adSize"));
				adSize.setAdId(data.optString("adid", ""));
				adSize.setAdNumber(data.optInt("adNumber", 1));

				AdConfig.adNumber = adSize.getAdNumber();
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		try {
			// Only the controller for the matching size code is created and the others stay null.
			// invokeNonStatic, register and the native methods therefore need the matching size.
			switch (adSize.getAdSize()) {
			case -1:
				// Set to -1 when advancedSize is absent.
				int xHeight = data.optInt("advancedSize", -1);
				advancedAds = new AdvancedAd(this, xHeight);
				break;
			case 0:
				banner = new BannerController(this);
				break;
			case 2:
				try {
					interstitial = new CloseableAdView(context, this);
				} catch (Exception e) {
				}
				break;
			case 1:
				try {
					// No reference to the splash layout is kept here. A non-Activity context makes
					// the cast throw, and that exception is swallowed.
					new SplashAdLayout(
							(Activity) context, this);
				} catch (Exception e) {
				}
				break;
			case 9:
				nativeAd = new NativeAd(this);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static void setBlackList(List<String> list) {
		AdView.blackList = list;
	}

	public static void setChannel(String channel) {
		AdConfig.channel = channel;
	}

	/**
	 * Stores the shell version and, for version 1 or higher, the app sid and cid. It then posts
	 * ContextPreloadTask on the context's main looper unless closeXmain was called, and runs
	 * PreloadTask on a new background thread.
	 */
	public static void onPreLoad(Context context, JSONObject data) {
		double shellV = data.optDouble("shellV");
		int loadTimes = data.optInt("loadTimes");

		DeviceUtils.setShellVersion(context, shellV);

		if (shellV >= 1) {
			Logger.log("core.AdView.onPreLoad " + data.toString());
			DeviceUtils.setAppSid(context, data.optString("appSid", ""));
			DeviceUtils.setCid(context, data.optString("cid", ""));
		}

		if (exitEnabled) {
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new ContextPreloadTask(context));
		}

		new Thread(new PreloadTask(context)).start();

		Logger.log("AdView.onPreLoaded");
	}

	public static JSONObject invoke(final Context context, JSONObject params) {
		JSONObject result = new JSONObject();
		try {

			String method = params.optString("name", "");

			if (method.equals("getReceiverName")) {

			} else if (method.equals("getServiceName")) {

			}

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Dispatches host calls by their name field. The result always carries showed, which is true
	 * only when the interstitial was attached to the window.
	 */
	public JSONObject invokeNonStatic(final Context context, JSONObject params) {

		Logger.log("invokeNonStatic:", params);

		JSONObject result = new JSONObject();
		try {
			result.put("showed", false);
			final String method = params.optString("name", "");
			if (method.equals("showInterstialAd")) {

				Logger.log("showInterstialAd invoked");
				// A non-Activity context throws ClassCastException here; the catch below handles
				// it and showed stays false.
				final Activity activity = (Activity) context;

				// A non-null parent means the interstitial is already on screen, so a second call
				// adds nothing.
				if (interstitial != null && interstitial.getParent() == null) {

					if (interstitial.showAd()) {

						// Adding the interstitial to the decor view overlays it on the activity's
						// whole window, centered at wrap size.
						ViewGroup decorView = (ViewGroup) activity
								.getWindow().getDecorView();
						FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						wrapParams.gravity = Gravity.CENTER;
						decorView.addView(interstitial, wrapParams);
						interstitial.requestFocus();

						result.put("showed", true);

					} else {
						result.put("showed", false);
					}
				}

			} else if (method.equals("setNativeAdClick")) {
				// If this view was not built with size 9, nativeAd is null and this throws
				// NullPointerException. A missing seqid throws JSONException. Both end in the
				// catch below.
				nativeAd.click(context, params.getString("seqid"));
			} else if (method.equals("setAdvancedAdClick")) {

				advancedAds.handleClick(context);
			}
		} catch (Exception e) {
			Logger.log("invokeNonStatic:", e);
		}
		return result;
	}

	/**
	 * The event is delivered on the caller's thread because handleMessage is called directly
	 * rather than sent through a Handler. The bundle carries the event name and the params as a
	 * JSON string, or an empty object when params is null.
	 */
	public void notifyEvent(String method, JSONObject params) {
		if (this.callback == null)
			Logger.log("TEST", "method = " + method
					+ " cbListener == null");
		else {
			if (params == null) {
				params = new JSONObject();
			}
			try {
				Logger.log("AdView.listenerAction",
						method, params);
				Message msg = new Message();// 创建message
				Bundle bundle = new Bundle();// 创建bundle
				bundle.putString("event", method);// 添加消息数据
				bundle.putString("data", params.toString());// 添加消息数据
				msg.setData(bundle);// bundle信息存入msg
				callback.handleMessage(msg);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {

		Logger.log("AdView.setLayoutParams", params.width, params.height,
				getWidth(), getHeight());

		final int screenWidth = DeviceUtils.getDisplayMetrics(getContext()).widthPixels;
		final int screenHeight = DeviceUtils.getDisplayMetrics(getContext()).heightPixels;
		final float density = DeviceUtils.getDisplayMetrics(getContext()).density;

		// Only banners (size 0) are adjusted; every other size passes its params through
		// unchanged.
		switch (adSize.getAdSize()) {
		case 0:

			int width = params.width;
			int height = params.height;

			Logger.log("AdView.setLayoutParams", screenWidth, screenHeight,
					density);

			// Non-positive widths, such as MATCH_PARENT (-1) and WRAP_CONTENT (-2), become the
			// screen's shorter side. Positive widths are raised to at least 200dp, so 300px at
			// density 2 becomes 400px.
			if (width <= 0) {
				width = Math.min(screenWidth, screenHeight);
			} else {
				if (width > 0 && width < 200 * density) {
					width = (int) (200 * density);
				}
			}
			// A missing height defaults to 15% of the shorter side, so 1080 gives 162px. An
			// explicit height is raised to at least 30dp.
			if (height <= 0) {
				height = (int) (Math.min(screenWidth, screenHeight) * 0.15f);
			} else if (height > 0) {
				if (height < (30 * density)) {
					height = (int) (30 * density);
				}
			}

			params.width = width;
			params.height = height;

			Logger.log("AdView.setLayoutParams adapter", params.width,
					params.height);

			// AdSize stores the final size in dp, truncated toward zero, so 162px at density 3
			// gives 54.
			adSize.setHeight((int) (params.height / density));
			adSize.setWidth((int) (params.width / density));

			break;
		default:
			break;
		}

		super.setLayoutParams(params);
	}

	public void setListener(Callback listener) {
		callback = listener;
	}

	@Override
	public int getVisibility() {
		return visibility;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		this.visibility = visibility;
		super.onWindowVisibilityChanged(visibility);

		// This runs on every visibility change. The monitor's static running flag keeps its thread
		// from being started twice.
		DownloadMonitor.getInstance(getContext()).startMonitoring();

		switch (adSize.getAdSize()) {
		case 0:
			if (!bannerStarted) {
				if (visibility == View.VISIBLE) {
					Logger.log(
							"AdView.onWindowVisibilityChanged v="
									+ visibility + " switchThread started");
					// Removing the task before posting leaves at most one refresh pending,
					// starting 200ms after the window becomes visible; hiding the window cancels
					// it. banner is non-null here because initAd builds it for size 0.
					handler.removeCallbacks(banner.refreshTask);
					handler.postDelayed(banner.refreshTask, 200);
				} else {
					handler.removeCallbacks(banner.refreshTask);
				}
				Logger.log("AdView.onWindowVisibilityChanged",
						String.format("visibility: %s dim(%d, %d)",
								visibility, getWidth(), getHeight()));
			}
			break;
		}
	}

	public static void setProxyLoader(ClassLoader proxyLoader) {
		Logger.log(">>>setProxyLoader setted");
		AdView.proxyLoader = proxyLoader;
	}

	public static ClassLoader getProxyLoader() {
		return proxyLoader;
	}

	public static void setPackageName(String packageName) {
		Logger.log(
				">>>setPackageName setted, package=", packageName);
		AdView.packageName = packageName;
	}

	public static String getProxyPackName() {
		return AdView.packageName;
	}

	// ---- beginning of adx public methods ---------------
	public void register(Context context, final View targetView, Integer adx) {
		if (adx == -1 && targetView != null) {
			if (advancedAds != null) {

				advancedAds.init();

				targetView.setOnClickListener(new RegisterClickListener(this, context));
			}
		}
	}

	public void nativeAdExposured(View targetView, Integer adType, String seqid) {

		// Exposure is reported only for native ads (type 9), and errors are swallowed.
		if (nativeAd != null && targetView != null && adType == 9) {
			try {
				nativeAd.expose(seqid);
			} catch (Exception e) {
			}
		}
	}

	public void nativeAdClick(View targetView, Integer adType, String seqid) {

		if (nativeAd != null && targetView != null && adType == 9) {
			try {
				nativeAd.click(targetView.getContext(), seqid);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unlike nativeAdExposured, this ignores adType. It reports exposure at once and then wires
	 * the view's clicks to NativeRegisterClickListener with the same seqid.
	 */
	public void nativeAdsRegister(Context context, final View targetView,
			Integer adType, final String seqid) {

		if (nativeAd != null && targetView != null) {
			try {
				nativeAd.expose(seqid);
				targetView.setOnClickListener(new NativeRegisterClickListener(this,
						context, seqid));
			} catch (Exception e) {
			}
		}
	}
	// ---- end of adx public methods ---------------
}
