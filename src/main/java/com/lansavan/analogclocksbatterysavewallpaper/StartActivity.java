/*
 * Launcher entry that optionally records a plugin package and then sends the user to pick this
 * app's live wallpaper. With a "set_plugin" extra, the package name is committed to the "Settings"
 * preferences under "plugin_package" and RESULT_OK is returned to the caller. It then tries three
 * targets in order, each only if the previous is missing: the system live-wallpaper preview with
 * this service preselected, the generic live-wallpaper chooser, and the app's own CHANGE_WALLPAPER
 * action. The activity always finishes itself afterwards.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String pluginPackage = getIntent().getStringExtra("set_plugin");
		
		if (pluginPackage != null){
			getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
					.putString("plugin_package", pluginPackage).commit();
			// Only a call that passed a plugin gets RESULT_OK; otherwise the result stays at its
			// default.
			setResult(RESULT_OK);
			
		}

		
		
		try {
			ComponentName compName = new ComponentName(getPackageName(),
					OpenGLES2WallpaperService.class.getCanonicalName());
			final String ACTION_CHANGE_LIVE_WALLPAPER = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
			final String EXTRA_LIVE_WALLPAPER_COMPONENT = "android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT";

			Intent intent = new Intent(ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(EXTRA_LIVE_WALLPAPER_COMPONENT, compName);

			startActivityForResult(intent, 1);

		} catch (ActivityNotFoundException changeWallpaperMissing) {
			try {
				startActivityForResult(new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"), 1);

				// The generic chooser does not preselect this wallpaper, so a toast asks the user
				// to pick it by name.
				Toast.makeText(getApplicationContext(), getString(R.string.choose_word) + " " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
			} catch (ActivityNotFoundException chooserMissing) {
				try {

					Intent intent = new Intent();
					intent.setAction(getPackageName() + ".CHANGE_WALLPAPER");
					startActivity(intent);

					Toast.makeText(getApplicationContext(), getString(R.string.choose_word) + " " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
				} catch (ActivityNotFoundException ownActionMissing) {
					Toast.makeText(getApplicationContext(), "No wallpaper finded! Try to find it manually!", Toast.LENGTH_LONG).show();
				}
			}
		}
		finish();
	}
}
