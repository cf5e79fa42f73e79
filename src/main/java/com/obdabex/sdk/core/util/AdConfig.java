/*
 * Process-wide mutable settings read by the request and retry code; every interval is in
 * milliseconds.
 */
package com.obdabex.sdk.core.util;

/**
 * 广告配置，时间单位毫秒
 */
public class AdConfig {
	/**
	 * Empty until ContextPreloadTask fills it; AppUtils.open sends whatever value it holds as the
	 * User-Agent header.
	 */
	public static String userAgent = "";
	public static String channel = "";
	public static int adNumber = 1;
	// 轮播间隔，AdView.setBannerTime 设置
	public static int bannerInterval = 30000;
	// 屏幕未点亮时的重试间隔
	public static int refreshInterval = 30000;
	// 前三次请求没有广告时的重试间隔，之后及请求出错时用 longRetryInterval
	public static int retryInterval = 10000;
	public static int longRetryInterval = 60000;
	public static int queueCapacity = 10;
}
