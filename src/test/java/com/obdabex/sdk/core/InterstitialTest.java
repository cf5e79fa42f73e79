/*
 * Robolectric tests of the interstitial AdView (adSize 2) against the local server. They cover
 * showing before and after the ad loads, closing by click or by the back key, fetching again once
 * the ad is over ten minutes old, ending the refresh loop, and reporting an error when the proxy
 * refuses connections.
 */
package com.obdabex.sdk.core;

import static com.obdabex.sdk.AdTestSupport.await;
import static com.obdabex.sdk.AdTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.obdabex.sdk.AdTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	final AdTestSupport app = new AdTestSupport();
	ActivityController<Activity> controller;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.startServer();
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
	}

	AdView load(String adid) throws Exception {
		AdView adView = new AdView(activity, new JSONObject().put("shellV", 1).put("adSize", 2)
				.put("adid", adid), app);
		// CloseableAdView.closed is static, so the wait also requires it to be false before the ad
		// counts as loaded.
		await("onAdReady", () -> app.count("onAdReady") == 1 && !CloseableAdView.closed.get());
		return adView;
	}

	JSONObject showInterstitial(AdView adView) throws Exception {
		// Per these tests, the answer is {"showed":true} only when a loaded ad was attached to the
		// window.
		return adView.invokeNonStatic(activity, new JSONObject().put("name", "showInterstialAd"));
	}

	@Test
	public void showsTheAdOnceLoadedAndOpensTheLandingPageOnClick() throws Exception {
		AdView adView = new AdView(activity, new JSONObject().put("shellV", 1).put("adSize", 2)
				.put("adid", "int1"), app);
		// Before onAdReady there is nothing to show, so the answer has showed false.
		assertEquals("{\"showed\":false}", showInterstitial(adView).toString());
		await("onAdReady", () -> app.count("onAdReady") == 1 && !CloseableAdView.closed.get());
		assertEquals("{\"showed\":true}", showInterstitial(adView).toString());
		// A shown interstitial hangs directly on the activity's decor view, with the close
		// ImageView as its second child.
		assertSame(activity.getWindow().getDecorView(), adView.interstitial.getParent());
		ImageView close = (ImageView) adView.interstitial.getChildAt(1);
		assertNotNull(((BitmapDrawable) close.getDrawable()).getBitmap());
		await("the impression", () -> hits("/imp?ad=int1-1") == 1);
		assertEquals(1, app.count("onAdShow"));

		// Clicking the view with id 9999998 reports onAdClick, starts AdActivity with the ad's
		// click URL, detaches the ad and leads to a second request for int1.
		adView.interstitial.findViewById(9999998).performClick();
		assertEquals(1, app.count("onAdClick"));
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
		assertEquals("http://api.ad-sdk.example/landing?ad=int1-1", landing.getStringExtra("url"));
		assertNull(adView.interstitial.getParent());
		await("the next ad", () -> hits("\"adid\":\"int1\"") == 2 && !CloseableAdView.closed.get());
	}

	@Test
	public void backClosesTheAdAndFetchesTheNext() throws Exception {
		AdView adView = load("int2");
		showInterstitial(adView);
		// Only the ACTION_DOWN of the back key is sent; it alone reports one onEvent and detaches
		// the ad.
		adView.interstitial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, app.count("onEvent"));
		assertNull(adView.interstitial.getParent());
		await("the next ad", () -> hits("\"adid\":\"int2\"") == 2 && !CloseableAdView.closed.get());
	}

	@Test
	public void fetchesAgainWhenTheAdIsOlderThanTenMinutes() throws Exception {
		AdView adView = load("int4");
		// Moving startTime 11 minutes back makes the ad older than ten minutes, so running a
		// TimerStarter once sends a fresh request.
		adView.interstitial.startTime -= 11 * 60000;
		new TimerStarter(adView.interstitial).run();
		await("the refreshed ad", () -> hits("\"adid\":\"int4\"") == 2 && !CloseableAdView.closed.get());
	}

	@Test
	public void theRefreshLoopEndsOnInterruptAndOnceTheActivityIsDestroyed() throws Exception {
		AdView adView = load("int6");
		Thread loop = new Thread(new RefreshLoop(new TimerStarter(adView.interstitial)));
		loop.start();
		// Interrupting right after start must end the loop within the 5 s join.
		loop.interrupt();
		loop.join(5000);
		assertFalse(loop.isAlive());
		// Once the activity is destroyed, a new loop must end on its own without an interrupt.
		controller.destroy();
		loop = new Thread(new RefreshLoop(new TimerStarter(adView.interstitial)));
		loop.start();
		loop.join(5000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void reportsAnErrorWhenNoServerAnswers() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 1 refuses the connection, so no request for int5 reaches the server and onAdFailed
		// carries an err field.
		System.setProperty("http.proxyPort", "1");
		try {
			new AdView(activity, new JSONObject().put("shellV", 1).put("adSize", 2).put("adid", "int5"), app);
			await("onAdFailed", () -> app.count("onAdFailed {\"err\":") == 1 && !CloseableAdView.closed.get());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(0, hits("\"adid\":\"int5\""));
	}
}
