/*
 * Runnable that passes one fetched AdSnippet to the banner view reached through the fetch task's
 * owner.
 */
package com.obdabex.sdk.core;

//界面显示
class AdDisplayTask implements Runnable {
	final BannerFetchTask fetchTask;
	final AdSnippet ad;

	AdDisplayTask(BannerFetchTask fetchTask, AdSnippet ad) {
		this.fetchTask = fetchTask;
		this.ad = ad;
	}

	@Override
	public void run() {
		fetchTask.task.owner.bannerView.showSnippet(ad);
	}
}
