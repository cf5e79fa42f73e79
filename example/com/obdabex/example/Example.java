/*
 * Example: the host app's part, run under Robolectric with the ad server's stand-in (stubs/).
 * Run: mvn -B test -Dtest=Example
 */
package com.obdabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import adserver.AdServer;

import com.obdabex.sdk.core.AdView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Shared between the callbacks and the test thread; copy-on-write lets callbacks add while
	 * runUntil calls contains without locking.
	 */
	static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	public static class HostActivity extends Activity {
		AdView banner;
		AdView interstitial;

		// prints every event the ad's callback receives
		static Handler.Callback printer(String ad) {
			return msg -> {
				// Each entry is the ad's label, the event name and the data string, e.g. "banner
				// onAdReady {}", which is exactly what runUntil waits for.
				String event = ad + " " + msg.getData().getString("event") + " " + msg.getData().getString("data");
				EVENTS.add(event);
				System.out.println("event: " + event);
				// Returning true marks the message as handled.
				return true;
			};
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				// onPreLoad runs before either AdView is built, with the host's shellV, appSid,
				// cid and loadTimes.
				AdView.onPreLoad(this, new JSONObject().put("shellV", 1).put("appSid", "example-app")
						.put("cid", "example").put("loadTimes", 1));
				// adSize is 0 for the banner and 2 for the interstitial, each with its own adid
				// and a printer labelling its events.
				banner = new AdView(this, new JSONObject().put("shellV", 1).put("adSize", 0)
						.put("adid", "example-banner"), printer("banner"));
				// Only the banner becomes the content view; the interstitial is created but never
				// added to the layout.
				setContentView(banner);
				interstitial = new AdView(this, new JSONObject().put("shellV", 1).put("adSize", 2)
						.put("adid", "example-interstitial"), printer("interstitial"));
			} catch (Exception e) {
				// JSONObject.put declares JSONException, which onCreate cannot throw, so it is
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	static void runUntil(String event) throws InterruptedException {
		// At most 500 rounds of main looper idling plus a 20 ms sleep, about 10 s, letting
		// background threads post their results; a timeout is only printed, never failed.
		for (int i = 0; i < 500 && !EVENTS.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println(EVENTS.contains(event) ? "got: " + event : "no " + event);
	}

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port, read back from the bound address.
		int port = AdServer.start(0).getAddress().getPort();
		// Pointing http.proxyHost and http.proxyPort at that port sends the SDK's plain HTTP
		// requests to the local server whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		// the system tells a view that its window became visible; Robolectric does not
		activity.banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Advances Robolectric's main looper clock by 200 ms so delayed posts due in that time
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		runUntil("banner onAdReady {}");
		runUntil("interstitial onAdReady {}");

		// invokeNonStatic gets the activity and a JSON naming the call; its JSON result is
		// printed.
		JSONObject shown = activity.interstitial.invokeNonStatic(activity,
				new JSONObject().put("name", "showInterstialAd"));
		System.out.println("showInterstialAd: " + shown);
		// Keeps the test running for 500 ms after the show call before returning.
		Thread.sleep(500);
	}
}
