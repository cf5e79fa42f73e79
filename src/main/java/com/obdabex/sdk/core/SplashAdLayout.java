/*
 * Full-screen splash ad layer placed over an activity's decor view. The constructor builds a white
 * background, a centered ad container and the countdown box, starts SplashLoadTask on a new thread
 * and attaches itself; AdShowTask later fills the container from mainBitmap and logoBitmap, and
 * CountdownTask ticks the shared countdown on handler. It must be built on a thread with a Looper,
 * since handler is created with the no-argument Handler constructor.
 */
package com.obdabex.sdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.DeviceUtils;

/**
 * 开屏界面布局
 */
public class SplashAdLayout extends RelativeLayout {
	AdView adView;
	Activity activity;
	Handler handler = new Handler();
	RelativeLayout container;
	ClickTracker tracker = new ClickTracker();

	public SplashAdLayout(Activity act, AdView adView) {
		super(act);
		this.activity = act;
		this.adView = adView;
		setBackgroundColor(Color.WHITE);
		int height = DeviceUtils.getDisplayMetrics(act).heightPixels;
		int width = DeviceUtils.getDisplayMetrics(act).widthPixels;
		//广告容器
		container = new RelativeLayout(act);
		//倒计时view
		countdownText = new TextView(act);
		countdownText.setBackgroundColor(0x76000000);
		countdownText.setPadding(10, 15, 10, 15);
		//倒计时layout
		infoLayout = new LinearLayout(act);
		infoLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		infoLp.setMargins(10, 10, 10, 10);
		infoLayout.addView(countdownText, infoLp);
		// countdown is already 5 here because field initializers run before the constructor body.
		countdownText.setText("广告等待 " + countdown + "s");
		countdownText.setTextColor(getResources().getColor(
				android.R.color.white));
		//广告内容
		mainImage = new ImageView(act);
		//广告logo
		logoImage = new ImageView(act);

		int min = height;
		int max = width;

		if (width > height) {
			min = height;
			max = width;
		} else {
			min = width;
			max = height;
		}
		// Width always ends up as the shorter screen side.
		if (width >= height) {
			width = height;
			height = max;
		} else {
			width = min;
			height = max;
		}

		// Height uses the shorter side on large screens and the longer side otherwise, cut to six
		// sevenths when AdView.iconShow is set; e.g. 1080 by 1920 portrait with iconShow gives
		// 1080 by 1645.
		if (AppUtils.isLargeScreen(act)) {
			height = AdView.iconShow ? 6 * min / 7 : min;
		} else {
			height = AdView.iconShow ? 6 * max / 7 : max;
		}
		//广告逻辑布局
		LayoutParams adLp = new LayoutParams(width, height);
		adLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.setId(10221);
		addView(container, adLp);
		//加载广告
		new Thread(loadTask).start();
		//展示广告
		((ViewGroup) act.getWindow().getDecorView()).addView(this,
				new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	Runnable loadTask = new SplashLoadTask(this);
	Runnable showTask = new AdShowTask(this);
	final Runnable countdownTask = new CountdownTask(this);
	TextView countdownText;
	int countdown = 5;
	ImageView mainImage;
	ImageView logoImage;
	Bitmap mainBitmap;
	Bitmap logoBitmap;
	LinearLayout infoLayout;
}
