/*
 * Records an app download in DownloadStore and, when asked, fetches the file on a new thread into
 * the app's files directory. addTask saves the entry under the task's package name, registers the
 * task by URL in a shared map and starts download. download streams the response to disk, marks
 * the entry DOWNLOADED and may post the installer to AdView.dlHandler; any exception marks the
 * task FAILED. In every case the URL leaves the map, so a null from getTask means no download of
 * that URL is running.
 */
package com.obdabex.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdabex.sdk.core.AdView;
import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用下载：记录到 DownloadStore，在后台线程下载到应用的文件目录
 */
public class DownloadManager {
	// 下载中的任务，按 url
	private static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();

	public static DownloadTask getTask(String url) {
		return tasks.get(url);
	}

	public static void addTask(final Context context, final DownloadTask task, boolean start)
			throws JSONException {
		final File file = new File(context.getFilesDir(), task.getFileName());
		// Parsing the extras' text gives a new object, so the puts below leave the task's extras
		// unchanged; url, file, totalSize and status override any extras keys with the same names.
		JSONObject entry = new JSONObject(task.getExtras().toString());
		entry.put("url", task.getUrl()).put("file", file.getPath())
				.put("totalSize", task.getTotalSize())
				.put("status", task.getStatus().ordinal());
		DownloadStore.save(context, task.getPkg(), entry);
		// With start false the entry is only saved: no thread runs and getTask stays null.
		if (start) {
			tasks.put(task.getUrl(), task);
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(context, task, file);
				}
			}).start();
		}
	}

	static void download(final Context context, DownloadTask task, final File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			conn.setRequestProperty("User-Agent", task.getUserAgent());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			task.setStatus(DownloadTask.DownloadStatus.DOWNLOADED);
			HashMap<String, String> values = new HashMap<String, String>();
			// update stores this as a string, so DOWNLOADED becomes "1".
			values.put("status", String.valueOf(task.getStatus().ordinal()));
			DownloadStore.update(context, task.getPkg(), values);
			if (task.isAutoOpen()) {
				// 打开安装界面
				AdView.dlHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			Logger.log("download failed", task.getUrl(), e);
			task.setStatus(DownloadTask.DownloadStatus.FAILED);
			AppUtils.setDownloadStatus(context, task.getUrl(), task.getStatus().ordinal());
		} finally {
			tasks.remove(task.getUrl());
		}
	}
}
