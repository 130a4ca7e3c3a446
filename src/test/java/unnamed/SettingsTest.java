/*
 * Exercises the wallpaper's settings screen under Robolectric. Each test changes a preference as a
 * user would and checks both the stored string and the static fields the renderer reads. open
 * starts the wallpaper before building the screen, because without an App instance the screen
 * closes itself, and it runs AsyncTasks inline. pick calls a preference's change listener and
 * keeps the value only when the listener accepts it; slide moves a seek bar and ends the touch;
 * click calls the click listener. Host.frame renders a frame so values applied on the render side
 * can be observed.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.*;
import android.view.View;
import java.util.*;
import android.widget.*;

import com.lansavan.analogclocksbatterysavewallpaper.*;
import com.lansavan.analogclocksbatterysavewallpaper.R;
import com.lansavan.opengleslivewallpaper.core.*;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	LiveWallpaperSettings s;
	ActivityController<LiveWallpaperSettings> c;

	@Before
	public void open() {
		// AsyncTasks run on the calling thread at execute, so their results are in place before
		// any assert.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Host.startWallpaper();
		c = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
		s = c.get();
		idle();
	}

	/** Robolectric keeps statics between tests, and App reads them as defaults: put back their first values. */
	@After
	public void restore() {
		App.daylightSavingEnabled = App.tapOpensSettings = true;
		PackManager.highlight = PackManager.paused = false;
		PackManager.scale = PackManager.offset = PackManager.angle = PackManager.panX = PackManager.panY = 0;
		PackManager.displayMode = 1;
		PackManager.frameCount = 0;
		BackgroundRenderer.textureScale = 0.25f;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Preference p(String key) {
		return s.findPreference(key);
	}

	/** The user picks a value: the preference's change listener runs, and the value is kept when it agrees. */
	void pick(String key, Object v) {
		Preference p = p(key);
		if (p.getOnPreferenceChangeListener().onPreferenceChange(p, v)) {
			// A list preference takes the string value and any other preference is cast to a
			// two-state one, so a switch has to be picked with a Boolean.
			if (p instanceof ListPreference) ((ListPreference) p).setValue((String) v);
			else ((TwoStatePreference) p).setChecked((Boolean) v);
		}
		idle();
	}

	String stored(String key) {
		// Reads through a new PreferenceStore on the activity and gives null when the key has no
		// stored value.
		return new PreferenceStore(s).getString(key, null);
	}

	SeekBarPreference slider(String key) {
		SeekBarPreference p = (SeekBarPreference) p(key);
		// Builds the row's view with a parent first, so the row's seekBar is set up before the
		// tests move it.
		p.getView(null, new LinearLayout(s));
		return p;
	}

	void slide(String key, int progress) {
		SeekBarPreference p = slider(key);
		p.seekBar.setProgress(progress);
		// The tests read the stored and applied values only after onStopTrackingTouch, the point
		// where the slider's new position is passed on.
		p.onStopTrackingTouch(p.seekBar);
	}

	void click(String key) {
		Preference p = p(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	@Test
	public void withoutWallpaperSaysWaitAndCloses() {
		// Dropping the instance recreates the state before the wallpaper has loaded.
		App.instance = null;
		LiveWallpaperSettings a = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		assertEquals("Please wait until wallpaper loaded", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void slidersStoreAndMoveTheClock() {
		slide(App.clocksSizeKey, 30);
		// Progress 30 on the size slider gives a scale of 0.6, which is both stored and applied at
		// once.
		assertEquals(0.6f, Float.parseFloat(stored(App.clocksSizeKey)), 1e-4);
		assertEquals(0.6f, PackManager.scale, 1e-4);
		slide(App.clockXKey, 150);
		slide(App.clockYKey, 50);
		slide(App.transparencyKey, 40);
		// Position progress 150 gives a pan of 0.5 and 50 gives -0.5; transparency 40 gives an
		// offset of 0.4.
		assertEquals(0.5f, PackManager.panX, 1e-4);
		assertEquals(-0.5f, PackManager.panY, 1e-4);
		assertEquals(0.4f, PackManager.offset, 1e-4);
		// offsetX is checked as half of App.scaleX minus 0.6, so it follows the scale set just
		// before.
		assertEquals(0.5f * (App.scaleX - 0.6f), PackManager.offsetX, 1e-4);
	}

	@Test
	public void listsAndSwitchesReachTheClock() {
		pick(App.clockRotationKey, "1.5707964");
		assertEquals("1.5707964", stored(App.clockRotationKey));
		// The rotation list stores radians as strings; 1.5707964 is the float closest to pi/2.
		assertEquals(Math.PI / 2, PackManager.angle, 1e-6);
		Host.frame();
		int h = SceneRenderer.state.hours, m = SceneRenderer.state.minutes;
		// The rotation is added to the time angle, which turns back pi/6 per hour: at 3:30 the
		// hour hand is at -3.5 * pi/6 + pi/2, about -0.26.
		assertEquals(-(h + m / 60.0) * Math.PI / 6 + Math.PI / 2, PackManager.hourHand.originX, 1e-4);

		pick(App.invertFaceKey, true);
		pick(App.dateEnabledKey, false);
		pick(App.launchAlarmKey, true);
		pick(App.quickSettingsKey, false);
		assertEquals("true", stored(App.invertFaceKey));
		// Each switch sets one static: inverting the face sets highlight, turning the date off
		// clears showOverlay, launch alarm sets paused, and quick settings off clears
		// tapOpensSettings.
		assertTrue(PackManager.highlight);
		assertFalse(PackManager.showOverlay);
		assertTrue(PackManager.paused);
		assertFalse(App.tapOpensSettings);

		pick(App.performanceKey, "15");
		// Performance is given in frames per second: 15 gives a 66 ms interval, the integer part
		// of 1000/15.
		assertEquals(66, App.frameInterval);
		pick(App.texturesQualityKey, "0.5");
		assertEquals(0.5f, BackgroundRenderer.textureScale, 0);
		// The new texture scale takes effect at once, but the background stays enabled until the
		// next frame switches it off.
		assertTrue(BackgroundRenderer.enabled);
		Host.frame();
		assertFalse(BackgroundRenderer.enabled);
	}

	@Test
	public void secondsModeSetsTheFrameRate() {
		pick(App.secondsArrowKey, "0");
		assertEquals(0, PackManager.displayMode);
		// Choosing a seconds mode also rewrites the performance setting: mode 0 stores "1" and
		// gives 1000 ms, mode 2 selects "30" and gives 33 ms.
		assertEquals("1", stored(App.performanceKey));
		assertEquals(1000, App.frameInterval);
		pick(App.secondsArrowKey, "2");
		assertEquals(2, PackManager.displayMode);
		assertEquals("30", ((ListPreference) p(App.performanceKey)).getValue());
		assertEquals(33, App.frameInterval);
		pick(App.secondsArrowKey, "1");
		// Mode 1 gives 200 ms between frames.
		assertEquals(200, App.frameInterval);
	}

	@Test
	public void dateLayoutMovesTheDate() {
		pick(App.dateOptionsKey, "1");
		assertEquals(1, PackManager.frameCount);
		// Layout 2 gives the month a larger offsetY than layout 1.
		float one = DateFace.monthQuad.offsetY;
		pick(App.dateOptionsKey, "2");
		assertEquals(2, PackManager.frameCount);
		assertEquals("2", stored(App.dateOptionsKey));
		assertTrue(DateFace.monthQuad.offsetY > one);
	}

	@Test
	public void coloursFromList() {
		pick(App.dateColorKey, "1");
		// A colour set by hand after choosing 1 shows that choosing 0 then overwrites it with the
		// list's colour, opaque black.
		DateFace.color.setArgb(0xFF336699);
		assertTrue(DateFace.hidden);
		pick(App.dateColorKey, "0");
		assertEquals(0xFF000000, DateFace.color.toArgb());

		pick(App.secondsColorKey, "1");
		// For the second hand, choice 1 makes it visible and choice 0 hides it.
		assertTrue(SecondHandSprite.visible);
		pick(App.secondsColorKey, "0");
		assertFalse(SecondHandSprite.visible);
		assertEquals("0", stored(App.secondsColorKey));
	}

	@Test
	public void timeZoneAndDaylight() {
		ListPreference tz = (ListPreference) p(App.timeZoneKey);
		int i = tz.findIndexOfValue("Asia/Tokyo");
		// Each entry shows the GMT offset before the zone ID.
		assertEquals("(GMT +9:00) Asia/Tokyo", tz.getEntries()[i]);
		pick(App.timeZoneKey, "UTC");
		Host.frame();
		int utc = SceneRenderer.state.hours;
		pick(App.timeZoneKey, "Asia/Tokyo");
		Host.frame();
		assertEquals("Asia/Tokyo", TimeKeeper.getTimeZone().getID());
		// Tokyo reads nine hours ahead of UTC, wrapped to 0 to 23: 20 in UTC reads as 5.
		assertEquals((utc + 9) % 24, SceneRenderer.state.hours);

		// daylight saving on and off, in a zone now in it: an hour apart at once
		String zone = TimeZone.getTimeZone("Europe/Berlin").inDaylightTime(new Date()) ? "Europe/Berlin" : "Australia/Sydney";
		pick(App.timeZoneKey, zone);
		// tick updates the time keeper directly, so the hour can be read without rendering a
		// frame.
		TimeKeeper.tick();
		int on = SceneRenderer.timeKeeper.getHour();
		pick(App.daylightKey, false);
		assertEquals("false", stored(App.daylightKey));
		TimeKeeper.tick();
		// With daylight saving off, the clock reads one hour earlier; (on + 23) % 24 turns an hour
		// of 0 into 23.
		assertEquals((on + 23) % 24, SceneRenderer.timeKeeper.getHour());
	}

	@Test
	public void recommendedAppsNotInstalled() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.brightpixel.weatherstation";
		shadowOf(s.getPackageManager()).installPackage(info);
		// The screen sees the newly installed package only after it is paused and resumed.
		c.pause().resume();
		idle();
		PreferenceGroup cat = (PreferenceGroup) p("recommended");
		// With one of the listed packages installed, prefLink1 is gone and the category holds two
		// rows.
		assertEquals(2, cat.getPreferenceCount());
		assertNull(p("prefLink1"));
		View row = p("prefLink2").getView(null, new LinearLayout(s));
		assertEquals("Night Sky Live Wallpaper", ((TextView) row.findViewById(R.id.text)).getText());
		click("prefLink2");
		assertEquals("https://play.google.com/store/apps/details?id=com.starfieldlabs.nightsky",
				shadowOf(s).getNextStartedActivity().getDataString());
		for (String pkg : new String[] {"com.starfieldlabs.nightsky", "com.tinytoolsapps.stopwatch"}) {
			info.packageName = pkg;
			shadowOf(s.getPackageManager()).installPackage(info);
		}
		c.pause().resume();
		idle();
		// Once the remaining listed packages are installed as well, the whole category is removed.
		assertNull(p("recommended"));
	}

	@Test
	public void customRows() {
		SeekBarPreference size = slider(App.clocksSizeKey);
		// The size slider spans 0 to 120, and its reset button brings back 0.85 both in storage
		// and in the scale.
		assertEquals(120, size.seekBar.getMax());
		slide(App.clocksSizeKey, 0);
		size.getView(null, new LinearLayout(s)).findViewById(R.id.seekReset).performClick();
		assertEquals("0.85", stored(App.clocksSizeKey));
		assertEquals(0.85f, PackManager.scale, 1e-4);

		DynamicListPreference rot = (DynamicListPreference) p(App.clockRotationKey);
		rot.setValue("1.5707964");
		assertEquals("90 degrees", rot.getSummary());
		// With its dialog disabled, clicking the row opens no dialog.
		rot.setDialogEnabled(false);
		rot.performClick(s.getPreferenceScreen());
		assertNull(rot.getDialog());

		ColourfulDescriptionPreference bg = (ColourfulDescriptionPreference) p(App.backgroundKey);
		bg.setValue("0");
		bg.setDialogEnabled(false);
		View v = bg.getView(null, new LinearLayout(s));
		assertEquals(0xFF9E9E9E, ((TextView) v.findViewById(R.id.title)).getCurrentTextColor());
		// The title and the summary get separate colours, and value 0 is described as "Built-in
		// image".
		assertEquals(0xFF3E2A00, ((TextView) v.findViewById(R.id.summary)).getCurrentTextColor());
		assertEquals("Built-in image", ((TextView) v.findViewById(R.id.summary)).getText().toString());

		v = p(App.clockTypeKey).getView(null, new LinearLayout(s));
		assertEquals(s.getString(R.string.title_clock_type), ((TextView) v.findViewById(R.id.title)).getText());
		assertEquals(0xFF1E3A5F, ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor());

		// a colour resource is resolved, and a literal white stays white
		v = new ColourfulPreference(s, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.backgroundColor, "@color/disabled_title_text").build()).getView(null, new LinearLayout(s));
		assertEquals(0xFF9E9E9E, ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor());
		v = new ColourfulDescriptionPreference(s, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.backgroundColor, "#FFFFFFFF").build()).getView(null, new LinearLayout(s));
		assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor());
	}

	@Test
	public void rowsOpenTheirScreens() {
		ShadowActivity a = shadowOf(s);
		click(App.clockTypeKey);
		assertEquals(PacksSelectionActivity.class.getName(), a.getNextStartedActivity().getComponent().getClassName());
		click(App.clockTypeMoreKey);
		assertEquals(MoreClockfacesActivity.class.getName(), a.getNextStartedActivity().getComponent().getClassName());
		click(App.aboutTitle);
		TextView help = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.helpTextView);
		// The about dialog joins the description and the help text with a blank line between them.
		assertEquals(s.getString(R.string.description) + "\n\n" + s.getString(R.string.help_text), help.getText().toString());

		assertEquals("Version 5.0.2", p(App.versionTitle).getSummary());
		click(App.versionTitle);
		assertEquals("https://play.google.com/store/apps/details?id=com.lansavan.analogclocksbatterysavewallpaper",
				a.getNextStartedActivity().getDataString());
		// Opening the store page from the version row also shows a toast.
		assertEquals(s.getString(R.string.vote_string), ShadowToast.getTextOfLatestToast());
		click(App.shareTitle);
		// Sharing starts a chooser that carries the send intent as EXTRA_INTENT; its text is the
		// share text, a space, then the store address.
		Intent send = a.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(s.getString(R.string.shared_text) + " https://play.google.com/store/apps/details?id=com.lansavan.analogclocksbatterysavewallpaper",
				send.getStringExtra(Intent.EXTRA_TEXT));
		click(App.moreTitle);
		assertEquals("https://play.google.com/store/apps/developer?id=LansaVan", a.getNextStartedActivity().getDataString());
	}
}
