/*
 * Follows an advanced ad (adSize -1) from click to landing page. setAdvancedAdClick starts an
 * activity whose extra holds the first ad's package. An AdActivity built from that intent loads
 * the click URL in a WebView that has a DownloadStartListener. The page's obdabex interface
 * answers generateQuery and closes the activity on a close action.
 */
package com.obdabex.sdk.core;

import static com.obdabex.sdk.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdabex.sdk.AdTestSupport;
import com.obdabex.sdk.download.DownloadStartListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

	@Test
	public void aClickOpensTheLandingPageWhichAnswersQueriesAndCloses() throws Exception {
		AdTestSupport.startServer();
		AdTestSupport app = new AdTestSupport();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(host, new JSONObject().put("shellV", 1).put("adSize", -1)
				.put("adid", "lp1"), app);
		await("onAdReady", () -> app.count("onAdReady") == 1);
		adView.invokeNonStatic(host, new JSONObject().put("name", "setAdvancedAdClick"));
		Intent intent = shadowOf(host).getNextStartedActivity();
		// com.example.app1 is the package the server puts in the Extra of its first ad.
		assertEquals("com.example.app1", new JSONObject(intent.getStringExtra("extra")).getString("pkg"));

		Activity landing = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://api.adserver.example/landing?ad=lp1-1", shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).getDownloadListener() instanceof DownloadStartListener);

		LPJsInterface page = (LPJsInterface) shadowOf(webView).getJavascriptInterface("obdabex");
		// generateQuery keeps the given keys and adds sdkV, the SDK's version.
		JSONObject query = new JSONObject(page.generateQuery("{\"k\":\"v\"}"));
		assertEquals("v", query.getString("k"));
		assertEquals(AdView.cur_sdk_version, query.getString("sdkV"));
		page.doAction("{\"action\":\"close\"}");
		// The close is handled through the main looper, so the looper is drained before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(landing.isFinishing());
	}
}
