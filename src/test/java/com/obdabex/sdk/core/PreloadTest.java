/*
 * Checks that onPreLoad keeps the app's appSid and cid, and that these, setChannel's value and the
 * user agent filled in during preload all go into later ad request bodies. It also checks that
 * after closeXmain, onPreLoad posts nothing to the main looper.
 */
package com.obdabex.sdk.core;

import static com.obdabex.sdk.AdTestSupport.await;
import static com.obdabex.sdk.AdTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obdabex.sdk.AdTestSupport;
import com.obdabex.sdk.core.util.AdConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

	@Test
	public void preloadKeepsTheAppsIdsForEveryRequest() throws Exception {
		AdTestSupport.startServer();
		Context context = RuntimeEnvironment.getApplication();
		// Cleared so the check below shows that the user agent is filled in once the main looper
		// runs.
		AdConfig.userAgent = "";
		AdView.onPreLoad(context, new JSONObject().put("shellV", 1).put("appSid", "s1")
				.put("cid", "c1").put("loadTimes", 1));
		AdView.setChannel("ch1");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AdConfig.userAgent.isEmpty());
		assertTrue(AdView.appContext == context);

		AdTestSupport app = new AdTestSupport();
		new AdView(context, new JSONObject().put("shellV", 1).put("adSize", 9).put("adid", "pre1"), app);
		await("the request", () -> hits("\"adid\":\"pre1\"") == 1);
		JSONObject request = new JSONObject(AdTestSupport.lastBody("\"adid\":\"pre1\""));
		assertEquals("s1", request.getString("appSid"));
		assertEquals("c1", request.getString("cid"));
		assertEquals("ch1", request.getString("channel"));
		assertEquals(AdConfig.userAgent, request.getString("ua"));

		AdView.closeXmain();
		try {
			AdView.onPreLoad(context, new JSONObject().put("shellV", 1));
			assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		} finally {
			// AdView's static state outlives this test in the same JVM, so it is reset here for
			// the other tests.
			AdView.exitEnabled = true;
			AdView.setChannel("");
		}
	}
}
