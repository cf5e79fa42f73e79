/*
 * Mutable holder for one ad slot's request parameters. DeviceUtils.buildRequest copies every field
 * into the JSON of each ad request, and the fetch tasks overwrite width, height, page and type on
 * the AdView's shared instance just before building that request.
 */
package com.obdabex.sdk.core;

/**
 * 一个 AdView 的广告位：类型 -1 高级，0 横幅，1 开屏，2 插屏，9 原生
 */
public class AdSize {
	private int adSize;
	/**
	 * Starts as an empty string rather than null, so the request's adid field is always a string.
	 */
	private String adId = "";
	private int adNumber = 1;
	private int width;
	private int height;
	private int page;
	private int type;

	public int getAdSize() {
		return adSize;
	}

	public void setAdSize(int adSize) {
		this.adSize = adSize;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public int getAdNumber() {
		return adNumber;
	}

	public void setAdNumber(int adNumber) {
		this.adNumber = adNumber;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
