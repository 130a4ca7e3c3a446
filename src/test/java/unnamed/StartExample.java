/*
 * Walks through a first start and prints what each step shows, asserting nothing: the intent
 * started by the launcher activity, the hand angles of one rendered wallpaper frame, and the
 * settings screen's preference tree.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.lansavan.analogclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.analogclocksbatterysavewallpaper.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The README's start example: opens the app as a user would and prints what each step shows.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The launcher activity only starts another intent, which the shadow hands back so its
		// action and wallpaper component can be printed.
		Intent picker = Shadows.shadowOf(start).getNextStartedActivity();
		System.out.println("1. Launcher icon opens: " + picker.getAction() + " for "
				+ picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

		// The wallpaper is started before the settings screen is built; without an App instance
		// that screen would close itself.
		Host.startWallpaper();
		Host.frame();
		System.out.println("2. Wallpaper frame at " + TimeKeeper.getTimeZone().getID() + ": pack "
				+ PackManager.getSelectedPackInfo().packName + ", hour hand " + PackManager.hourHand.originX
				+ " rad, minute hand " + PackManager.minuteHand.originX + " rad, second hand "
				+ PackManager.secondHand.originX + " rad");

		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		System.out.println("3. Settings screen:");
		print(settings.getPreferenceScreen(), "   ");
	}

	/**
	 * Prints titles depth-first, indenting three more spaces for each nested group.
	 */
	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			System.out.println(indent + preference.getTitle());
			if (preference instanceof PreferenceGroup) {
				print((PreferenceGroup) preference, indent + "   ");
			}
		}
	}
}
