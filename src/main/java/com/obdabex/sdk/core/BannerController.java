/*
 * Owns one banner slot: the constructor builds a BannerView that fills the given AdView and keeps
 * the refresh task that later drives fetching.
 */
package com.obdabex.sdk.core;

import android.content.Context;
import android.widget.RelativeLayout;

import com.obdabex.sdk.core.util.AdConfig;
import com.obdabex.sdk.core.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 广告控制器
 */
public class BannerController {
    //广告片段队列
    static BlockingQueue<AdSnippet> pendingQueue = new ArrayBlockingQueue<AdSnippet>(
            AdConfig.queueCapacity);
    AdView adView;
    Context context;
    //banner view
    public BannerView bannerView;
    /**
     * Built during field initialization, before the constructor sets adView and bannerView;
     * AdRefreshTask reads both when it runs, so it must not be posted before construction ends.
     */
    Runnable refreshTask = new AdRefreshTask(this);//刷新广告任务

    /**
     * 构造器,初始化BannerView
     */
    public BannerController(AdView adView) {

        this.adView = adView;
        bannerView = new BannerView(adView.getContext(), adView);
        bannerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        adView.addView(bannerView);
        context = adView.getContext();

        Logger.info("AdView initialized");
    }

}
