/*
 * A single background thread that reloads every stored download task, keyed by package name, every
 * ten seconds and moves its status forward. An installed package marks the task INSTALLED and a
 * downloaded one marks it DONE. It then checks each task's tracking URL lists and records in
 * DownloadStore which of the d, i and a signals have fired. getInstance creates the one shared
 * thread, and startMonitoring starts it at most once.
 */
package com.obdabex.sdk.download;

import android.content.Context;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMonitor extends Thread {

	/**
	 * Holds the context from the first getInstance call; contexts passed later are ignored.
	 */
	private static DownloadMonitor instance;
	private static Object lock = new Object();

	public static DownloadMonitor getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new DownloadMonitor(context);
			}
			return instance;
		}
	}

	static boolean running = false;

	public void startMonitoring() {
		// A thread may be started only once, so the running flag turns later calls into no-ops.
		if (!running) {
			running = true;
			start();
			Logger.log("monitorThread launched");
		}
	}

	Context context;

	private DownloadMonitor(Context context) {
		this.context = context;
	}

	/**
	 * Acts only when the signal flag is still false and the URL list exists. Each URL that
	 * AppUtils.canOpen accepts writes signal=true to the store, while the in-memory task keeps its
	 * old flag.
	 */
	public void reportPendingEvents(String pkg, JSONObject task, String signal,
			String urlKey) throws JSONException {
		boolean sent = task.optBoolean(signal);
		JSONArray urls = task.optJSONArray(urlKey);
		if (!sent && urls != null) {
			for (int j = 0; j < urls.length(); j++) {
				if (AppUtils.canOpen(context, urls.get(j).toString())) {
					HashMap<String, String> values = new HashMap<String, String>();
					values.put(signal, "true");
					DownloadStore.update(context, pkg, values);
					Logger.log("MonitorThread sent i:" + pkg + " " + signal + " "
							+ urls.get(j).toString() + " " + urlKey);
				}
			}
		}
	}

	@Override
	public void run() {
		super.run();

		while (running) {

			JSONObject tasks = DownloadStore.load(context, null);
			Iterator<String> it = tasks.keys();

			Logger.log("it.hasNext() : " + it.hasNext());

			while (it.hasNext()) {
				try {
					String pkg = it.next();
					JSONObject task = (JSONObject) tasks.get(pkg);

					// The status goes both to the store and to the loaded copy, so the switch
					// below sees it in this same pass. The i and a flags gate these updates.
					if (AppUtils.isInstalled(context, pkg)
							&& !task.optBoolean("i")) {

						HashMap<String, String> values = new HashMap<String, String>();
						values.put("status",
								DownloadTask.DownloadStatus.INSTALLED.ordinal() + "");
						DownloadStore.update(context, pkg, values);
						task.put("status", DownloadTask.DownloadStatus.INSTALLED.ordinal()
								+ "");
					}

					if (AppUtils.isDownloaded(context, pkg)
							&& !task.optBoolean("a")) {
						HashMap<String, String> values = new HashMap<String, String>();
						values.put("status", DownloadTask.DownloadStatus.DONE.ordinal()
								+ "");
						DownloadStore.update(context, pkg, values);
						task.put("status", DownloadTask.DownloadStatus.DONE.ordinal() + "");
					}

					// getInt throws if status is missing or not numeric; the catch logs the error
					// and moves on to the next package.
					DownloadTask.DownloadStatus ds = DownloadTask.DownloadStatus.fromValue(task
							.getInt("status"));

					Logger.log("MonitorThread: " + pkg + " status:" + ds);

					// Signals accumulate with status: DOWNLOADED reports d, INSTALLED reports d
					// and i, and DONE reports all three. Any other status reports nothing.
					switch (ds) {
					case DOWNLOADED:
						reportPendingEvents(pkg, task, "d", "durl");
						break;
					case INSTALLED:
						reportPendingEvents(pkg, task, "d", "durl");
						reportPendingEvents(pkg, task, "i", "iurl");
						break;
					case DONE:
						reportPendingEvents(pkg, task, "d", "durl");
						reportPendingEvents(pkg, task, "i", "iurl");
						reportPendingEvents(pkg, task, "a", "aurl");
						break;
					default:
						break;
					}

				} catch (Exception e) {
					Logger.log(e);
				}
			}

			try {
				// An interrupt is only logged, and the loop goes on while running stays true.
				Thread.sleep(10000);
				Logger.log("MonitorThread.looping...");
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}
}
