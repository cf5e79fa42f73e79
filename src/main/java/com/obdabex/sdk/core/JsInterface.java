package com.obdabex.sdk.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class JsInterface extends JsInterfaceParent {

	private  static long creationTime = System.currentTimeMillis();
	
	JsHost jsHost = null;

	public JsInterface(JsHost adView, Handler uiHandler) {
		super(adView, uiHandler);
		jsHost = adView;
	}

	@Override
	@JavascriptInterface
	public void doAction(String jsParams) {
		com.obdabex.sdk.core.util.Logger.log("JsInterface.doAction," + jsParams + " thread:"
				+ Thread.currentThread());
		handler.post(new JsActionTask(this, jsParams));
	}

}
