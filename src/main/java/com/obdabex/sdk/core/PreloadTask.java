/*
 * Background half of preloading: starts DownloadMonitor for the given context on whatever thread
 * runs this task.
 */
package com.obdabex.sdk.core;

import android.content.Context;

import com.obdabex.sdk.download.DownloadMonitor;

// 预加载的后台部分：上次运行留下的下载的监测
class PreloadTask implements Runnable {
	final Context context;

	PreloadTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		DownloadMonitor.getInstance(context).startMonitoring();
	}
}
