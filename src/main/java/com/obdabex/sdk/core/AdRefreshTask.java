/*
 * Refresh step for a BannerController: while the screen is off it re-posts itself on the AdView
 * handler after AdConfig.refreshInterval, otherwise it counts an attempt and starts a
 * BannerFetchTask on a new thread.
 */
package com.obdabex.sdk.core;

import android.content.Context;
import android.os.PowerManager;

import com.obdabex.sdk.core.util.AdConfig;
import com.obdabex.sdk.core.util.Logger;

/**
 * 刷新线程
 */
class AdRefreshTask implements Runnable {
    final BannerController owner;
    boolean firstLoad;
    int retryCount;

    AdRefreshTask(BannerController owner) {
        this.owner = owner;
        firstLoad = true;
        retryCount = 0;
    }

    @Override
    public void run() {
        //屏幕未点亮时延迟后再试
        if (!((PowerManager) owner.bannerView.getContext()
                .getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            owner.adView.handler.postDelayed(this, AdConfig.refreshInterval);// 重复
        } else {
            // Counts fetch threads launched; screen-off deferrals are not counted.
            retryCount++;
            Logger.info("switchThread id " + Thread.currentThread());
            new Thread(new BannerFetchTask(this)).start();
        }
    }
}
