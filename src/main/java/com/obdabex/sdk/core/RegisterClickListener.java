/*
 * Click listener that forwards to adView.advancedAds.handleClick, which does nothing until the
 * advanced ad has loaded.
 */
package com.obdabex.sdk.core;

import android.content.Context;
import android.view.View;

class RegisterClickListener implements View.OnClickListener {
	final AdView adView;
	final Context context;

	RegisterClickListener(AdView adView, Context context) {
		this.adView = adView;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		adView.advancedAds.handleClick(context);
	}
}
