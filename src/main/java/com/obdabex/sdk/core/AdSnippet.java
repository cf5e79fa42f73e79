/*
 * Carries one banner snippet from BannerFetchTask, which escapes it, to BannerView.showSnippet,
 * which embeds it.
 */
package com.obdabex.sdk.core;

/**
 * 横幅广告片段，已按 JS 字符串转义
 */
class AdSnippet {
	final String snippet;

	AdSnippet(String snippet) {
		this.snippet = snippet;
	}
}
