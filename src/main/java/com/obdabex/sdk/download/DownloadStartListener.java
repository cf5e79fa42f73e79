/*
 * WebView download hook that turns a started download into a DownloadTask and hands it to
 * DownloadManager. Ad details such as adid, pkg, title, autoOpen, dlWay and canCancel come from
 * the params JSON given at construction. A download with a negative length is marked FAILED
 * instead of being queued, and a URL that is already queued only shows a toast. Any error while
 * building the task also marks the URL FAILED.
 */
package com.obdabex.sdk.download;

import android.content.Context;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.obdabex.sdk.core.util.AppUtils;
import com.obdabex.sdk.core.util.Logger;

import java.io.File;

import org.json.JSONObject;

public class DownloadStartListener implements DownloadListener {

	Context context;
	JSONObject params = new JSONObject();

	public DownloadStartListener(Context context, JSONObject params) {
		this.context = context;
		// A null params keeps the empty object, so every opt read falls back to its default.
		if (params != null)
			this.params = params;
	}

	@Override
	public void onDownloadStart(final String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		String adId = params.optString("adid", "");
		String pkg = params.optString("pkg", "");
		String title = params.optString("title", "");
		// An empty title falls back to the package name, which may itself be empty.
		if (title.equals("")) {
			title = pkg;
		}

		if (contentLength < 0) {
			Logger.log("onDownloadStart.browserOutSide:" + params);
			AppUtils.setDownloadStatus(context, url,
					DownloadTask.DownloadStatus.FAILED.ordinal());

		} else {
			Logger.log("onDownloadStart.resumeBroken Downloader:" + params);

			DownloadTask existing = DownloadManager.getTask(url);
			if (existing != null) {
				Toast.makeText(context, "应用正在下载~~", Toast.LENGTH_SHORT).show();
			} else {
				try {
					DownloadTask task = new DownloadTask();

					task.setStatus(DownloadTask.DownloadStatus.DOWNLOADING);
					task.setPkg(pkg);
					task.setAdId(adId);

					// ".apk" is appended and any directory part is stripped, so a name like
					// a/b/app becomes app.apk.
					String fileName = AppUtils.getFileName(url);
					fileName += ".apk";
					fileName = new File(fileName).getName();
					task.setFileName(fileName);

					task.setTitle(title);
					task.setAutoOpen(params.optBoolean("autoOpen", false));

					task.setWay(DownloadTask.DownloadWay.fromValue(params.optInt("dlWay", 0)));

					task.setCanCancel(params.optBoolean("canCancel", false));

					task.setUrl(url);
					task.setStartTime(System.currentTimeMillis());
					// Priority 1 and progress 0 mark a fresh task, and the full params object goes
					// with it as extras.
					task.setPriority(1);
					task.setProgress(0);
					task.setTotalSize(contentLength);
					task.setExtras(params);
					task.setUserAgent(userAgent);

					DownloadManager.addTask(context, task, true);
				} catch (Exception e) {
					AppUtils.setDownloadStatus(context, url,
							DownloadTask.DownloadStatus.FAILED.ordinal());
					Logger.log(e);
				}
			}
		}
	}
}
