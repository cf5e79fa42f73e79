/*
 * Click listener that routes a click on an app-drawn view to adView.nativeAd.click with the seqid
 * it was built with, so each native ad view opens its own landing page.
 */
package com.obdabex.sdk.core;

import android.content.Context;
import android.view.View;

class NativeRegisterClickListener implements View.OnClickListener {
	final AdView adView;
	final Context context;
	final String seqid;

	NativeRegisterClickListener(AdView adView, Context context, String seqid) {
		this.adView = adView;
		this.context = context;
		this.seqid = seqid;
	}

	@Override
	public void onClick(View v) {
		adView.nativeAd.click(context, seqid);
	}
}
