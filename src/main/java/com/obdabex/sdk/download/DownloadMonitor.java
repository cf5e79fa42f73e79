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

	public void reportPendingEvents(String i, JSONObject O, String singal,
			String urlKey) throws JSONException {
		boolean dd = O.optBoolean(singal);
		JSONArray durl = O.optJSONArray(urlKey);
		if (!dd && durl != null) {
			for (int j = 0; j < durl.length(); j++) {
				if (AppUtils.canOpen(context, durl.get(j).toString())) {
					HashMap<String, String> keyValues2 = new HashMap<String, String>();
					keyValues2.put(singal, "true");
					DownloadStore.update(context, i, keyValues2);
					Logger.log("MonitorThread sent i:" + i + " " + singal + " "
							+ durl.get(j).toString() + " " + urlKey);
				}
			}
		}
	}

	@Override
	public void run() {
		super.run();

		while (running) {

			JSONObject O = DownloadStore.load(context, (JSONArray) null);
			Iterator<String> it = O.keys();

			Logger.log("it.hasNext() : " + it.hasNext());

			while (it.hasNext()) {
				try {
					String i = it.next();
					JSONObject task = (JSONObject) O.get(i);

					if (AppUtils.isInstalled(context, i)
							&& !task.optBoolean("i")) {

						HashMap<String, String> keyValues2 = new HashMap<String, String>();
						keyValues2.put("status",
								DownloadTask.DownloadStatus.INSTALLED.ordinal() + "");
						DownloadStore.update(context, i, keyValues2);
						task.put("status", DownloadTask.DownloadStatus.INSTALLED.ordinal()
								+ "");
					}

					if (AppUtils.isDownloaded(context, i)
							&& !task.optBoolean("a")) {
						HashMap<String, String> keyValues2 = new HashMap<String, String>();
						keyValues2.put("status", DownloadTask.DownloadStatus.DONE.ordinal()
								+ "");
						DownloadStore.update(context, i, keyValues2);
						task.put("status", DownloadTask.DownloadStatus.DONE.ordinal() + "");
					}

					DownloadTask.DownloadStatus ds = DownloadTask.DownloadStatus.fromValue(task
							.getInt("status"));

					Logger.log("MonitorThread: " + i + " status:" + ds);

					switch (ds) {
					case DOWNLOADED:
						reportPendingEvents(i, task, "d", "durl");
						break;
					case INSTALLED:
						reportPendingEvents(i, task, "d", "durl");
						reportPendingEvents(i, task, "i", "iurl");
						break;
					case DONE:
						reportPendingEvents(i, task, "d", "durl");
						reportPendingEvents(i, task, "i", "iurl");
						reportPendingEvents(i, task, "a", "aurl");
						break;
					default:
						break;
					}

				} catch (Exception e) {
					Logger.log(e);
				}
			}

			try {
				Thread.sleep(10000);
				Logger.log("MonitorThread.looping...");
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}
}
