/*
 * JavaScript bridge: doAction is called on a background thread, not the UI thread, so each action
 * is posted to the UI handler as a JsActionTask instead of running inline.
 */
package com.obdabex.sdk.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.obdabex.sdk.core.util.Logger;

public class JsInterface extends JsInterfaceParent {

	JsHost jsHost = null;

	public JsInterface(JsHost adView, Handler uiHandler) {
		super(adView, uiHandler);
		jsHost = adView;
	}

	@Override
	@JavascriptInterface
	public void doAction(String jsParams) {
		Logger.log("JsInterface.doAction," + jsParams + " thread:"
				+ Thread.currentThread());
		handler.post(new JsActionTask(this, jsParams));
	}

}
