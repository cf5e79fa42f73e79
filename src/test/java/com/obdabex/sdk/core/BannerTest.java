/*
 * Robolectric tests of the banner AdView (adSize 0) against the local server. They check that the
 * HTML snippet reaches the BannerView, that an empty adid gives onAdFailed and then a retry, and
 * that a refused connection is followed by a later successful fetch.
 */
package com.obdabex.sdk.core;

import static com.obdabex.sdk.AdTestSupport.await;
import static com.obdabex.sdk.AdTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.obdabex.sdk.AdTestSupport;
import com.obdabex.sdk.core.util.AdConfig;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	final AdTestSupport app = new AdTestSupport();

	@Before
	public void setUp() throws Exception {
		AdTestSupport.startServer();
	}

	// the banner in an activity's window, which becomes visible
	AdView show(String adid) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(activity, new JSONObject().put("shellV", 1).put("adSize", 0)
				.put("adid", adid), app);
		activity.setContentView(adView);
		adView.dispatchWindowVisibilityChanged(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return adView;
	}

	@Test
	public void showsTheSnippetAndFetchesTheNextAdAfterTheBannerTime() throws Exception {
		AdView adView = show("ban1");
		adView.setBannerTime(3);
		BannerView bannerView = adView.banner.bannerView;
		await("the snippet", () -> shadowOf(bannerView).getLastLoadDataWithBaseURL() != null);
		assertEquals(1, app.count("onAdReady"));
		String html = shadowOf(bannerView).getLastLoadDataWithBaseURL().data;
		// The snippet arrives inside a document.write string, so its quotes appear escaped; the
		// URL is the server's click URL for ad ban1-1.
		assertTrue(html, html.contains("document.write(\"<a onclick=\\\"obdabex.doAction(JSON.stringify({url:'http://api.adserver.example/landing?ad=ban1-1'}))\\\">"));

		// With a banner time of 3, advancing the looper by 3 s brings the next request, seen as a
		// second hit carrying adid ban1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		await("the second ad", () -> hits("\"adid\":\"ban1\"") == 2);
		// The short wait lets any late callback arrive; the second ad must not raise onAdReady
		// again.
		Thread.sleep(200);
		assertEquals(1, app.count("onAdReady"));
	}

	@Test
	public void reportsNoAdAndRetries() throws Exception {
		show("");
		await("onAdFailed", () -> app.count("onAdFailed") == 1);
		// An empty adid makes the server answer with an empty Ads array.
		assertEquals("onAdFailed {\"hasAd\":false,\"adslot\":1}", app.events.get(0));
		int requests = hits("\"adid\":\"\",");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.retryInterval));
		await("the retry", () -> hits("\"adid\":\"\",") == requests + 1);
	}

	@Test
	public void fetchesAgainAfterANetworkError() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 1 refuses connections, so the first request fails; the finally block restores the
		// port so later fetches reach the server.
		System.setProperty("http.proxyPort", "1");
		try {
			AdView failing = show("ban3");
			await("the next try", () -> failing.handler.hasCallbacks(failing.banner.refreshTask));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Advancing by longRetryInterval runs the queued refreshTask, which now succeeds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.longRetryInterval));
		await("the ad", () -> app.count("onAdReady") == 1);
	}
}
