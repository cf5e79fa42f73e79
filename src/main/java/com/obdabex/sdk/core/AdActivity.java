/*
 * Hosts the landing page: onCreate hands the saved state to a new AppActivity bound to this
 * activity, which builds the screen.
 */
package com.obdabex.sdk.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * 落地页的 Activity，界面由 AppActivity 完成
 */
public class AdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AppActivity(this).onCreate(savedInstanceState);
	}
}
