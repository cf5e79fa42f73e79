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
		if (params != null)
			this.params = params;
	}

	@Override
	public void onDownloadStart(final String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		String i = params.optString("adid", "");
		String pkg = params.optString("pkg", "");
		String title = params.optString("title", "");
		if (title.equals("")) {
			title = pkg;
		}

		if (contentLength < 0) {
			Logger.log("onDownloadStart.browserOutSide:" + params);
			AppUtils.setDownloadStatus(context, url, 2);

		} else {
			Logger.log("onDownloadStart.resumeBroken Downloader:" + params);

			DownloadTask alreadyOne = DownloadManager.getTask(url);
			if (alreadyOne != null) {
				Toast.makeText(context, "应用正在下载~~", Toast.LENGTH_SHORT).show();
			} else {
				try {
					DownloadTask dt = new DownloadTask();

					dt.setStatus(DownloadTask.DownloadStatus.DOWNLOADING);
					dt.setPkg(pkg);
					dt.setAdId(i);

					String fileName = AppUtils.getFileName(url);
					fileName += ".apk";
					fileName = new File(fileName).getName();
					dt.setFileName(fileName);

					dt.setTitle(title);
					dt.setAutoOpen(params.optBoolean("autoOpen", false));

					dt.setWay(DownloadTask.DownloadWay.fromValue(params.optInt("dlWay", 0)));

					dt.setCanCancel(params.optBoolean("canCancel", false));

					dt.setUrl(url);
					dt.setStartTime(System.currentTimeMillis());
					dt.setPriority(1);
					dt.setProgress(0);
					dt.setTotalSize(contentLength);
					dt.setExtras(params);
					dt.setUserAgent(userAgent);

					DownloadManager.addTask(context, dt, true);
				} catch (Exception e) {
					AppUtils.setDownloadStatus(context, url, 2);
					Logger.log(e);
				}
			}
		}
	}
}
