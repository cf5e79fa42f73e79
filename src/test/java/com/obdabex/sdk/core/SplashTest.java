/*
 * Tests the splash AdView (adSize 1), which adds a SplashAdLayout as the last child of the
 * activity's decor view. With an ad, the layout shows the image and logo, counts down from 5 s,
 * and sends needFinish on a click and again when the count ends. Without an ad, it reports
 * onAdFailed twice and still sends needFinish after the countdown.
 */
package com.obdabex.sdk.core;

import static com.obdabex.sdk.AdTestSupport.await;
import static com.obdabex.sdk.AdTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.obdabex.sdk.AdTestSupport;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	final AdTestSupport app = new AdTestSupport();
	Activity activity;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	SplashAdLayout splash(String adid) throws Exception {
		new AdView(activity, new JSONObject().put("shellV", 1).put("adSize", 1).put("adid", adid), app);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Right after the constructor, the layout is the decor view's last child.
		return (SplashAdLayout) decor.getChildAt(decor.getChildCount() - 1);
	}

	@Test
	public void showsTheAdClicksThroughAndCountsDown() throws Exception {
		SplashAdLayout layout = splash("spl1");
		await("onAdShow", () -> app.count("onAdShow") == 1);
		assertEquals("onAdReady {}", app.events.get(0));
		assertNotNull(layout.mainImage.getDrawable());
		assertSame(layout.container, layout.logoImage.getParent());
		assertEquals("广告等待 5s", layout.countdownText.getText().toString());
		await("the impression", () -> hits("/imp?ad=spl1-1") == 1);

		// A click reports onAdClick, opens the landing URL and sends the first needFinish; the
		// countdown sends the second one 5 s later.
		layout.performClick();
		assertEquals(1, app.count("onAdClick"));
		assertEquals("http://api.adserver.example/landing?ad=spl1-1",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		assertEquals(1, app.count("onEvent {\"needFinish\":true}"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, app.count("onEvent {\"needFinish\":true}"));
	}

	@Test
	public void countsDownWithoutAnAd() throws Exception {
		splash("");
		await("onAdFailed", () -> app.count("onAdFailed") == 2);
		assertEquals("onAdFailed {\"hasAd\":false}", app.events.get(0));
		// The countdown runs even without an ad, so after 5 s one needFinish is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, app.count("onEvent {\"needFinish\":true}"));
	}
}
