/*
 * Holds one download's settings as plain fields. DownloadManager keys running tasks by url,
 * DownloadStore keys the saved entry by pkg, and fileName names the file inside the app's files
 * directory.
 */
package com.obdabex.sdk.download;

import org.json.JSONObject;

/**
 * 一个应用下载
 */
public class DownloadTask {

	// 保存为 ordinal()
	public enum DownloadStatus {
		/**
		 * Saved as ordinal(), so this order is the stored format: DOWNLOADING 0, DOWNLOADED 1,
		 * FAILED 2, INSTALLED 3, DONE 4. Reordering or inserting values changes what saved entries
		 * mean. fromValue(2) gives FAILED, and an index outside 0 to 4 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		DOWNLOADING, DOWNLOADED, FAILED, INSTALLED, DONE;

		public static DownloadStatus fromValue(int value) {
			return values()[value];
		}
	}

	// 页面的 dlWay，随任务保存
	public enum DownloadWay {
		APP, BROWSER;

		/**
		 * fromValue(0) gives APP and fromValue(1) gives BROWSER; any other value throws.
		 */
		public static DownloadWay fromValue(int value) {
			return values()[value];
		}
	}

	private DownloadStatus status;
	private String pkg;
	private String adId;
	private String fileName;
	private String title;
	private boolean autoOpen;
	private DownloadWay way;
	private boolean canCancel;
	private String url;
	private long startTime;
	private int priority;
	private int progress;
	private long totalSize;
	/**
	 * Starts empty, so it is non-null unless setExtras passes null; addTask copies its keys into
	 * the stored entry.
	 */
	private JSONObject extras = new JSONObject();
	/**
	 * Sent as the User-Agent header of the download request.
	 */
	private String userAgent;

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isAutoOpen() {
		return autoOpen;
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public void setWay(DownloadWay way) {
		this.way = way;
	}

	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public JSONObject getExtras() {
		return extras;
	}

	public void setExtras(JSONObject extras) {
		this.extras = extras;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
