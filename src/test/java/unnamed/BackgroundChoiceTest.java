/*
 * Drives the settings screen the way a user does and, after each choice, draws a wallpaper frame
 * to check which background the renderer loaded. The choices covered are built-in images picked in
 * a chooser activity by tap or swipe, an own image from a document picker, and colours from a
 * picker dialog. The picker test covers both a file URI used as it is and a content URI that is
 * copied first. Every test starts from stored prefs for the first built-in image on black, a
 * running wallpaper with one frame drawn, and a settings activity. The main looper is idled after
 * each UI step so that posted work runs before the asserts. Statics that outlive a test are put
 * back afterwards.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.lansavan.analogclocksbatterysavewallpaper.ChooseBackgroundActivity;
import com.lansavan.analogclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.analogclocksbatterysavewallpaper.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundChoiceTest {
	Context ctx;
	PreferenceStore prefs;
	LiveWallpaperSettings settings;

	@Before
	public void start() {
		ctx = RuntimeEnvironment.getApplication();
		prefs = new PreferenceStore(ctx);
		prefs.putString("backgroundType", "1");
		prefs.putString(ctx.getString(R.string.prefBackgroundImage), "0");
		prefs.putString(ctx.getString(R.string.prefBackgroundPath), "");
		// 0xff000000 is a negative int, so the stored text is its signed decimal; the colour test
		// expects exactly this value as the background picker's start colour.
		prefs.putString("backgroundColor", String.valueOf(0xff000000));
		// Host.startWallpaper clears App's activity callback, so the wallpaper is started before
		// the settings screen is set up, not after it.
		Host.startWallpaper();
		Host.frame();
		settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		// Robolectric's main looper is paused, so work posted during setup runs only when it is
		// idled here.
		idle();
	}

	/** Robolectric keeps statics between tests, and App reads them as defaults: put back their first values. */
	@After
	public void restore() {
		BackgroundRenderer.setBackgroundName("");
		BackgroundRenderer.setBackgroundIndex(0);
		BackgroundRenderer.setBackgroundType(1);
	}

	static void idle() {
		// Runs every task due on the main looper now, without moving the clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The background list preference changed as the user picks an entry. */
	void pick(String key, String value) {
		ListPreference p = (ListPreference) settings.findPreference(key);
		// Calling the listener directly runs the app's reaction without showing the list dialog; a
		// true result is the listener accepting the value.
		assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
		idle();
	}

	/** The wallpaper's next frame: the loaded background's source and texture id. */
	static String shown() {
		// The frame comes first, so a choice made just before is loaded; a texture id above 0
		// shows that the load succeeded.
		Host.frame();
		assertTrue(BackgroundRenderer.sprite.getTextureId() > 0);
		return BackgroundRenderer.sprite.source;
	}

	ChooseBackgroundActivity openChooser() {
		// Value "0" opens the chooser; until an image is chosen, the type stays 1 and the
		// own-image path stays empty.
		pick(App.backgroundKey, "0");
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(ChooseBackgroundActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, BackgroundRenderer.getBackgroundType());
		assertEquals("", prefs.getString(App.backgroundPathKey, null));
		// The chooser is built from the intent the settings started, so it receives the same
		// extras.
		return Robolectric.buildActivity(ChooseBackgroundActivity.class, started).setup().get();
	}

	static void swipe(Activity a, float x1, float x2, float y2, long ms) {
		// The gesture presses at (x1, 500), moves to the midpoint and lifts at (x2, y2) ms later,
		// so y2 sets the vertical drift; swipe(a, 600, 300, 520, 200) moves 300 px left with 20 px
		// drift over 200 ms.
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 500, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (500 + y2) / 2, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/**
	 * The newest image of the chooser's switcher: a quarter-size decode (128x256 assets). Robolectric's
	 * ViewAnimator shadow keeps its own displayed child, so ViewSwitcher.getNextView always gives
	 * child 1 here: the newest image is found by identity, not by getCurrentView.
	 */
	static Bitmap chooserImage(ChooseBackgroundActivity a) {
		ImageSwitcher s = a.findViewById(R.id.imageSwitcher);
		Bitmap shown = null;
		for (int i = 0; i < s.getChildCount(); i++) {
			BitmapDrawable d = (BitmapDrawable) ((ImageView) s.getChildAt(i)).getDrawable();
			// Keeps the last child whose bitmap is a different object from the one found before;
			// if no child holds a new one, shown stays null and the size check throws.
			if (d != null && d.getBitmap() != last) shown = d.getBitmap();
		}
		assertEquals("32x64", shown.getWidth() + "x" + shown.getHeight());
		// Saved in last, so the next call skips this bitmap and finds the one decoded after it.
		return last = shown;
	}

	/**
	 * This is static, so it carries over from one test to the next.
	 */
	static Bitmap last;

	@Test
	public void builtInChooserShowsCurrentAndTapShowsNext() {
		ChooseBackgroundActivity chooser = openChooser();
		chooserImage(chooser);
		// The chooser opens on the stored index "0", which is background1.
		assertEquals("0", prefs.getString(App.backgroundImageKey, null));
		assertEquals("textures/background/background1.jpg", shown());

		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart count as a tap, which moves to the next image
		// and stores index "1".
		chooser.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		chooser.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 300, 0));
		idle();
		chooserImage(chooser);
		assertEquals("1", prefs.getString(App.backgroundImageKey, null));
		assertEquals("textures/background/background2.jpg", shown());
	}

	@Test
	public void swipesWrapBothWays() {
		ChooseBackgroundActivity chooser = openChooser();
		// Two leftward swipes from index 0 reach index 2, which is background3.
		swipe(chooser, 600, 300, 520, 200);
		swipe(chooser, 600, 300, 520, 200);
		assertEquals("textures/background/background3.jpg", shown());
		swipe(chooser, 600, 300, 520, 200); // past the last
		assertEquals("0", prefs.getString(App.backgroundImageKey, null));
		assertEquals("textures/background/background1.jpg", shown());
		// A rightward swipe from index 0 wraps to the last index, 2.
		swipe(chooser, 300, 600, 520, 200); // before the first
		assertEquals("2", prefs.getString(App.backgroundImageKey, null));
		assertEquals("textures/background/background3.jpg", shown());
		// This swipe drifts 300 px vertically (500 to 800) and the next moves only 100 px; the
		// index stays 2, so neither one counts.
		swipe(chooser, 600, 300, 800, 200); // too much vertical drift
		swipe(chooser, 600, 500, 500, 200); // too short
		assertEquals("2", prefs.getString(App.backgroundImageKey, null));
	}

	/** The picker's answer to request 200 (checked), as the activity receives it. */
	Intent picker(int result, Uri data) {
		// Settings wraps the ACTION_OPEN_DOCUMENT intent in a chooser's EXTRA_INTENT and starts it
		// for request 200; the answer goes back through that outer intent.
		org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(200, sent.requestCode);
		Intent open = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
		assertEquals("image/*", open.getType());
		// A null data URI sends a null result intent, as a cancelled pick does.
		shadowOf(settings).receiveResult(sent.intent, result, data == null ? null : new Intent().setData(data));
		idle();
		return open;
	}

	@Test
	public void ownImageAsksPermissionAndWallpaperShowsPickedFile() throws Exception {
		File png = new File(ctx.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A real 64x32 PNG, so the path the wallpaper receives can be decoded.
			Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		pick(App.backgroundKey, "1");
		// With the permission granted, picking "1" asks for no permission and goes straight to the
		// picker.
		assertNull(shadowOf(settings).getLastRequestedPermission());
		// A file: URI is used as it is, so its own path is stored and shown.
		picker(Activity.RESULT_OK, Uri.fromFile(png));
		assertEquals(2, BackgroundRenderer.getBackgroundType());
		assertEquals(png.getPath(), prefs.getString(App.backgroundPathKey, null));
		assertEquals(png.getPath(), shown());

		shadowOf((Application) ctx).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		pick(App.backgroundKey, "1");
		// With the permission denied, request 120 is asked for, and the picker result is still
		// taken next.
		assertEquals(120, shadowOf(settings).getLastRequestedPermission().requestCode);
		Uri doc = Uri.parse("content://docs.test/image/7");
		// The content resolver serves the PNG's bytes for this URI, so the copy can be made.
		shadowOf(ctx.getContentResolver()).registerInputStream(doc, new FileInputStream(png));
		picker(Activity.RESULT_OK, doc);
		String copy = prefs.getString(App.backgroundPathKey, null);
		// The stored path is the app's copy; its length equal to the PNG's shows that every byte
		// was copied.
		assertEquals(png.length(), new File(copy).length());
		assertEquals(2, BackgroundRenderer.getBackgroundType());
		assertEquals(copy, shown());
	}

	@Test
	public void pickWithoutPathOrCancelledChangesNothing() {
		pick(App.backgroundKey, "1");
		// An https URI is neither file: nor content:, so no path comes back and the failure toast
		// shows.
		picker(Activity.RESULT_OK, Uri.parse("https://example.com/a.png"));
		assertEquals("Failed to get image", ShadowToast.getTextOfLatestToast());
		pick(App.backgroundKey, "1");
		picker(Activity.RESULT_CANCELED, null);
		// Neither the failed pick nor the cancelled one changed the type, the path or the shown
		// image.
		assertEquals(1, BackgroundRenderer.getBackgroundType());
		assertEquals("", prefs.getString(App.backgroundPathKey, null));
		assertEquals("textures/background/background1.jpg", shown());
	}

	/** Opens a colour picker through the preference, checks its start colour, sets one and answers. */
	void chooseColour(String key, int start, int colour, int button) {
		// Value "2" on the background key, and "1" on the other keys, opens a colour dialog.
		pick(key, key.equals(App.backgroundKey) ? "2" : "1");
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(start, dialog.getColor());
		dialog.setColor(colour);
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void colourPickersSetAndStoreOnOkKeepOnCancel() {
		// The start colour is the black stored in start(); 0xff336699 sets type 3 and a clear
		// colour of 0x33/255 = 0.2, 0x66/255 = 0.4 and 0x99/255 = 0.6 with alpha 1.
		chooseColour(App.backgroundKey, 0xff000000, 0xff336699, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, BackgroundRenderer.getBackgroundType());
		assertEquals(0xff336699, prefs.getInt("backgroundColor", 0).intValue());
		assertArrayEquals(new float[]{0.2f, 0.4f, 0.6f, 1f}, BaseRenderer.clearColor, 1e-6f);
		// Cancel keeps both the colour chosen before and the clear colour.
		chooseColour(App.backgroundKey, 0xff336699, 0xffffffff, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0xff336699, BackgroundRenderer.getBackgroundColor());
		assertArrayEquals(new float[]{0.2f, 0.4f, 0.6f, 1f}, BaseRenderer.clearColor, 1e-6f);

		chooseColour(App.dateColorKey, 0xff000000, 0xff336699, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xff336699, DateFace.color.toArgb());
		assertEquals(0xff336699, prefs.getInt("DateColor", 0).intValue());
		chooseColour(App.dateColorKey, 0xff336699, 0xffffffff, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0xff336699, DateFace.color.toArgb());

		// The seconds colour dialog starts at 0, unlike the date colour dialog, which starts at
		// opaque black.
		chooseColour(App.secondsColorKey, 0, 0xff336699, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xff336699, SecondHandSprite.colorTint.toArgb());
		assertEquals(0xff336699, prefs.getInt("SecondsArrowColor", 0).intValue());
		chooseColour(App.secondsColorKey, 0xff336699, 0xffffffff, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0xff336699, SecondHandSprite.colorTint.toArgb());
	}
}
