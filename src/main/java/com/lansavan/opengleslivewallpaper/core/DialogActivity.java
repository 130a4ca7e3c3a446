/*
 * Shows the buyitem layout as its whole screen and adds nothing else.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.app.Activity;
import android.os.Bundle;

import com.lansavan.analogclocksbatterysavewallpaper.R;

public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyitem);
	}
}
