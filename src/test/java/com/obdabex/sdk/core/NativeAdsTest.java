/*
 * Tests an advanced ad (adSize -1) and a batch of native ads (adSize 9) against the local server.
 * Each ad sends its impression once, a click reports onAdClick and opens the ad's click URL, and a
 * seqid that matches no ad changes nothing.
 */
package com.obdabex.sdk.core;

import static com.obdabex.sdk.AdTestSupport.await;
import static com.obdabex.sdk.AdTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.obdabex.sdk.AdTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
	final AdTestSupport app = new AdTestSupport();
	Activity activity;
	View view;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new View(activity);
	}

	@Test
	public void advancedAdShowsOnRegisterAndOpensTheLandingPageOnClick() throws Exception {
		AdView adView = new AdView(activity, new JSONObject().put("shellV", 1).put("adSize", -1)
				.put("advancedSize", 120).put("adid", "adv1"), app);
		await("onAdReady", () -> app.count("onAdReady") == 1);
		JSONObject material = new JSONObject(app.events.get(0).substring("onAdReady ".length()));
		// The server builds the image URL from the requested size, so advancedSize 120 shows up as
		// h=120, and the request carried a width of 320.
		assertEquals("http://api.adserver.example/img/adv1-1.png?w=320&h=120", material.getString("Image_url"));

		// Registering the view shows the ad, which sends its impression and onAdShow.
		adView.register(activity, view, -1);
		await("the impression", () -> hits("/imp?ad=adv1-1") == 1 && app.count("onAdShow") == 1);
		view.performClick();
		assertEquals(1, app.count("onAdClick"));
		assertEquals("http://api.adserver.example/landing?ad=adv1-1",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	AdView nativeAds(String adid) throws Exception {
		AdView adView = new AdView(activity, new JSONObject().put("shellV", 1).put("adSize", 9)
				.put("adNumber", 3).put("adid", adid), app);
		await("onAdReady", () -> app.count("onAdReady") == 1);
		return adView;
	}

	@Test
	public void nativeAdsAreExposedAndClickedBySeqid() throws Exception {
		AdView adView = nativeAds("nat1");
		JSONArray ads = new JSONObject(app.events.get(0).substring("onAdReady ".length())).getJSONArray("ads");
		assertEquals(3, ads.length());
		// The ad at index 1 is ad nat1-2 on the server.
		String seqid = ads.getJSONObject(1).getString("seqid");

		adView.nativeAdExposured(view, 9, seqid);
		// Exposing the same seqid twice must still send only one impression, which is checked
		// again after the 300 ms wait.
		adView.nativeAdExposured(view, 9, seqid);
		await("the impression", () -> hits("/imp?ad=nat1-2") == 1);
		adView.nativeAdClick(view, 9, seqid);
		assertEquals(1, app.count("onAdClick"));
		assertEquals("http://api.adserver.example/landing?ad=nat1-2",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		Thread.sleep(300);
		assertEquals(1, hits("/imp?ad=nat1-2"));
		// No other ad in the batch was exposed, so none of them may send an impression.
		assertEquals(0, hits("/imp?ad=nat1-1") + hits("/imp?ad=nat1-3"));
	}

	@Test
	public void anUnknownSeqidChangesNothing() throws Exception {
		AdView adView = nativeAds("nat2");
		// Registering, clicking and the setNativeAdClick command with seqid none must leave only
		// the first onAdReady event, no impression for any nat2 ad and no started activity.
		adView.nativeAdsRegister(activity, view, 9, "none");
		view.performClick();
		adView.invokeNonStatic(activity, new JSONObject().put("name", "setNativeAdClick").put("seqid", "none"));
		// Gives background work 300 ms to appear before checking that nothing happened.
		Thread.sleep(300);
		assertEquals(1, app.events.size());
		assertEquals(0, hits("/imp?ad=nat2"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
