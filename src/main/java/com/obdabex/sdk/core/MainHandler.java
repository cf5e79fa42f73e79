/*
 * A Handler bound to whichever Looper the caller passes, adding nothing to Handler itself.
 */
package com.obdabex.sdk.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class MainHandler extends Handler {
	public MainHandler(Looper looper) {
		super(looper);
	}
}
