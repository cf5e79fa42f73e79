/*
 * JavaScript bridge for landing pages. generateQuery returns a device request JSON built for a
 * default AdSize, with the page's own fields merged in. doAction queues an LpJsActionTask on the
 * UI handler, because bridge calls arrive off the UI thread.
 */
package com.obdabex.sdk.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdabex.sdk.core.util.DeviceUtils;
import com.obdabex.sdk.core.util.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class LPJsInterface extends JsInterfaceParent {

	public LPJsInterface(WebView adView, Handler uiHandler) {
		super(adView, uiHandler);
	}

	@JavascriptInterface
	public String generateQuery(String jsParams) {

		Logger.log("generateQuery jsParam:" + jsParams);

		JSONObject request = DeviceUtils.buildRequest(host.getContext(), new AdSize());

		try {
			JSONObject ext = new JSONObject(jsParams);
			Iterator<String> keys = ext.keys();
			// Page keys overwrite request keys of the same name. If jsParams is not valid JSON,
			// the request is returned without merging, and a failure partway through keeps the
			// keys already copied.
			while (keys.hasNext()) {
				String key = keys.next();
				request.put(key, ext.get(key));
			}

		} catch (Exception e) {
			Logger.log(e);
		}

		Logger.log("generateQuery total:" + request.toString());

		return request.toString();
	}

	@Override
	@JavascriptInterface
	public void doAction(String jsParams) {
		Logger.log("JsInterface.doAction," + jsParams + " thread:"
				+ Thread.currentThread());
		handler.post(new LpJsActionTask(this, jsParams));
	}

}
