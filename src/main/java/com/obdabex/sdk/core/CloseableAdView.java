/*
 * Popup ad view that shows one fetched bitmap centered with a close button and removes itself when
 * closed. The constructor posts fetchTask and timerTask on the AdView handler; whenever showAd
 * finds no bitmap, and after every close, fetchTask is posted again so the next ad gets loaded.
 * Closing happens through the close button listener or the back key.
 */
package com.obdabex.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.DeviceUtils;
import com.obdabex.sdk.core.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 可关闭广告逻辑，弹窗
 */
public class CloseableAdView extends RelativeLayout {
	AdView adView;
	public CloseableAdView(Context context, AdView adView) {
		super(context);
		this.adView = adView;
		// Field initializers have already run here, so fetchTask and timerTask are non-null when
		// posted.
		adView.handler.post(fetchTask);
		adView.handler.post(timerTask);
	}
	long startTime;
	Bitmap logoBitmap;
	Bitmap adBitmap;
	Handler handler = new Handler();
	Runnable fetchTask = new FetchStarter(this);
	Runnable timerTask = new TimerStarter(this);
	JSONObject extra = new JSONObject();
	static AtomicBoolean closed = new AtomicBoolean(false);
	ClickTracker tracker = new ClickTracker();
	//展示广告
	public boolean showAd() {
		if (adBitmap != null) {
			Context context = getContext();
			//广告图片
			ImageView adImage = new ImageView(context);
			adImage.setImageBitmap(adBitmap);
			adImage.setOnClickListener(new AdClickListener(this));
			this.adView.notifyEvent("onAdShow", null);
			tracker.startTracking(getContext());
			//设置广告view的位置
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			// Offsets are density based, e.g. density 3 gives a 90 px top margin and a 90 px
			// square close button.
			params.topMargin = (int) (DeviceUtils.getDisplayMetrics(context).density * 30);
			adImage.setId(9999998);
			this.addView(adImage, params);
			//设置广告关闭btn
			ImageView close = new ImageView(context);
			close.setImageBitmap(AppUtils.loadAssetBitmap("lp_close_btn.png"));
			LayoutParams lp = new LayoutParams((int) (DeviceUtils
					.getDisplayMetrics(context).density * 30), (int) (DeviceUtils
					.getDisplayMetrics(context).density * 30));

			lp.addRule(RIGHT_OF, 9999998);
			this.addView(close, lp);
			close.setOnClickListener(new EventClickListener(this));
			// Focus lets dispatchKeyEvent receive the back key.
			this.requestFocus();
			return true;
		} else {
			this.adView.handler.post(fetchTask);
			return false;
		}
	}
	final void closeAd() {
		try {
			ViewGroup vg = (ViewGroup) getParent();
			this.removeAllViews();
			// Without a parent this throws; the exception is logged and adBitmap and the refetch
			// are left as they were.
			vg.removeView(this);
			// Clearing the bitmap makes the next showAd return false and request a new fetch.
			adBitmap = null;
			this.adView.handler.post(fetchTask);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.adView.notifyEvent("onEvent", null);
			closeAd();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
