/*
 * Tests the download path against the local server. A web-view download of known size runs once
 * and is saved under its package. A download of unknown size is only recorded as failed, under its
 * URL. DownloadMonitor sends the download and install reports for a saved, installed package
 * exactly once.
 */
package com.obdabex.sdk.download;

import static com.obdabex.sdk.AdTestSupport.await;
import static com.obdabex.sdk.AdTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import adserver.AdServer;

import com.obdabex.sdk.AdTestSupport;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	static final String SERVER = "http://api.adserver.example";
	Context context;

	@Before
	public void setUp() throws Exception {
		AdTestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void downloadsAnAppOfKnownSizeOnce() throws Exception {
		DownloadStartListener listener = new DownloadStartListener(context,
				new JSONObject().put("pkg", "com.example.dl1").put("title", "App"));
		String url = SERVER + "/app/dl1.apk?v=2";
		listener.onDownloadStart(url, "agent", null, "application/octet-stream", AdServer.APP_SIZE);
		// Starting the same URL again while the first download runs begins no new download; a
		// toast saying the app is already downloading is shown instead.
		listener.onDownloadStart(url, "agent", null, "application/octet-stream", AdServer.APP_SIZE);
		assertEquals("应用正在下载~~", ShadowToast.getTextOfLatestToast());
		// The task leaves DownloadManager's map in a finally block, so null here means the
		// download has ended.
		await("the download", () -> DownloadManager.getTask(url) == null);
		JSONObject entry = DownloadStore.load(context, null).getJSONObject("com.example.dl1");
		assertEquals(DownloadTask.DownloadStatus.DOWNLOADED.ordinal(), entry.getInt("status"));
		File file = new File(entry.getString("file"));
		// The file is named after the URL's last path segment, without the query ?v=2.
		assertEquals("dl1.apk", file.getName());
		assertEquals(AdServer.APP_SIZE, file.length());
		// Exactly one GET shows that the repeated start did not fetch again.
		assertEquals(1, hits("GET " + url));

		String unknownSize = SERVER + "/app/dl2.apk";
		listener.onDownloadStart(unknownSize, "agent", null, "application/octet-stream", -1);
		assertNull(DownloadManager.getTask(unknownSize));
		// Size -1 starts no task; the entry is found under the URL, not a package name, with
		// status 2, FAILED's ordinal.
		assertEquals(2, DownloadStore.load(context, null).getJSONObject(unknownSize).getInt("status"));
	}

	// the monitor is one thread a process: stop the one that an earlier test started
	static void stopMonitor() throws Exception {
		Field field = DownloadMonitor.class.getDeclaredField("instance");
		field.setAccessible(true);
		DownloadMonitor monitor = (DownloadMonitor) field.get(null);
		DownloadMonitor.running = false;
		if (monitor != null) {
			monitor.interrupt();
			monitor.join();
		}
		field.set(null, null);
	}

	@Test
	public void monitorSendsEachReportOnceAfterTheServerAnswered() throws Exception {
		stopMonitor();
		DownloadTask task = new DownloadTask();
		task.setPkg("com.example.mon1");
		task.setUrl(SERVER + "/app/mon1.apk");
		task.setFileName("mon1.apk");
		task.setStatus(DownloadTask.DownloadStatus.DOWNLOADED);
		JSONObject extras = new JSONObject();
		for (String event : new String[] { "d", "i", "a" }) {
			extras.put(event + "url", new JSONArray().put(SERVER + "/report?e=" + event + "&ad=mon1"));
		}
		task.setExtras(extras);
		// With start false the entry is only stored, with durl, iurl and aurl copied from the
		// extras, so only the monitor acts on it.
		DownloadManager.addTask(context, task, false);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.mon1";
		// Robolectric's package manager now reports the package as installed.
		shadowOf(context.getPackageManager()).installPackage(installed);

		DownloadMonitor.getInstance(context).startMonitoring();
		await("the reports", () -> hits("e=d&ad=mon1") == 1 && hits("e=i&ad=mon1") == 1);
		DownloadMonitor.getInstance(context).interrupt();
		// The extra second gives any repeated report time to appear before the counts are checked.
		Thread.sleep(1000);
		stopMonitor();
		assertEquals(1, hits("e=d&ad=mon1"));
		assertEquals(1, hits("e=i&ad=mon1"));
		assertEquals(0, hits("e=a&ad=mon1"));
		JSONObject entry = DownloadStore.load(context, null).getJSONObject("com.example.mon1");
		// The monitor marks each sent report in the entry with true under d and i.
		assertEquals("truetrue", entry.getString("d") + entry.getString("i"));
	}
}
