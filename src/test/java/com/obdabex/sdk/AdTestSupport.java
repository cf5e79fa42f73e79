/*
 * Shared helpers for the tests. They start the local AdServer once per JVM and point the HTTP
 * proxy at it. They record the messages an AdView sends to its Handler.Callback, count and read
 * the server's logged hits, and wait for a condition while running the Robolectric main looper.
 */
package com.obdabex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import adserver.AdServer;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The ad server's stand-in behind the proxy setting, an event recorder and a wait that runs the main looper.
 */
public class AdTestSupport implements Handler.Callback {
	private static HttpServer server;

	public final List<String> events = new CopyOnWriteArrayList<String>();

	public static synchronized void startServer() throws Exception {
		if (server == null) {
			server = AdServer.start(0);
		}
		// The proxy is set on every call, so a test that changed http.proxyPort gets the server's
		// port back at the next setUp.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each event is recorded as the event name, a space and the data; a missing data value
		// becomes the text null.
		events.add(msg.getData().getString("event") + " " + msg.getData().getString("data"));
		return true;
	}

	public int count(String eventAndData) {
		int n = 0;
		for (String event : events) {
			n += event.startsWith(eventAndData) ? 1 : 0;
		}
		return n;
	}

	// hits at the stand-in whose line holds that text
	public static int hits(String text) {
		int n = 0;
		for (String hit : AdServer.HITS) {
			n += hit.contains(text) ? 1 : 0;
		}
		return n;
	}

	// the JSON body of the last hit whose line holds that text
	public static String lastBody(String text) {
		String body = null;
		for (String hit : AdServer.HITS) {
			// The matched line must contain '{', otherwise substring(-1) throws.
			body = hit.contains(text) ? hit.substring(hit.indexOf('{')) : body;
		}
		return body;
	}

	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Runs posted main-thread work between polls, so callbacks posted to the main looper
			// can take effect. After 15 s, fail throws and ends the wait.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
