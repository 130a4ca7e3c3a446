/*
 * Sends the user to pick this app's live wallpaper, then always finishes. It first tries the
 * system preview with OpenGLES2WallpaperService preselected. If that is missing, it falls back to
 * the generic live-wallpaper chooser and then to the app's own CHANGE_WALLPAPER action. The
 * fallbacks add a toast naming the app, and when every target is missing a toast asks the user to
 * look for it by hand.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class StartTVActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
