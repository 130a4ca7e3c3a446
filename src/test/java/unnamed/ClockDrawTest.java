/*
 * Starts the wallpaper from stored settings and checks its first frame. The frame is checked for
 * the selected pack and its textures, scale, frame interval, clear colour, zone, hand angles
 * worked out from the zone's time, and the atlas cells the date quads read. Other tests drop
 * textures through the engine's destroy or a pack change and check that the next frame loads them
 * again. They also compare the seconds-hand modes and daylight saving on and off, and check the
 * price and lock of the first packs. tearDown puts back statics that the settings changed, because
 * Robolectric keeps statics between tests.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** The wallpaper draws the clock from the stored settings, pack, zone and date, and reloads after a loss. */
@RunWith(RobolectricTestRunner.class)
public class ClockDrawTest {
	/**
	 * One full turn in radians; a hand's angle is minus its fraction of a turn plus the rotation
	 * setting.
	 */
	private static final double TURN = 2 * Math.PI;
	private static final String PLUGIN = "com.lansavan.bsclocks.plugins.analog1";

	@After
	public void tearDown() {
		// This restores the flags and the plugin resources that the pricing test changes.
		App.fullVersionPurchased = true;
		ShadowPackageManager.resources.remove(PLUGIN);
		// first values of the statics the settings set
		PackManager.angle = 0;
		PackManager.displayMode = 1;
		PackManager.showOverlay = false;
		App.daylightSavingEnabled = true;
		BackgroundRenderer.setBackgroundName("");
		BackgroundRenderer.setBackgroundIndex(0);
		BackgroundRenderer.setBackgroundType(1);
	}

	/** Stores settings (strings) over neutral ones, starts the wallpaper, draws a frame. */
	private static void start(String... keyValues) throws InterruptedException {
		PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
		String[] neutral = {"prefClockRotation", "0", "prefSecondsArrowEnabled", "1", "prefDaylightSavingTime", "true",
				"prefDateEnabled", "true", "backgroundType", "1", "prefBackgroundImage", "0", "prefBackgroundPath", ""};
		// The neutral pairs are written first, so a given key overrides its neutral value; a pack
		// name paired with "true", as in start("rome", "true"), is stored like any other setting.
		for (String[] pairs : new String[][] {neutral, keyValues}) {
			for (int i = 0; i < pairs.length; i += 2) {
				store.putString(pairs[i], pairs[i + 1]);
			}
		}
		// From second 58 on, the test waits 2.5 s, so the frame and the checks that follow fall in
		// the same minute; a start at :58 wakes at about :00.5.
		if (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
			Thread.sleep(2500); // no minute change in the frame under test
		}
		Host.startWallpaper();
		Host.frame();
	}

	/** The frame shows the zone's wall clock (less its DST when daylight saving is off). */
	private static void assertLocalTime(TimeZone zone, boolean daylight) {
		Calendar c = Calendar.getInstance(zone);
		// Local seconds since the epoch are UTC seconds plus the zone offset, plus the DST offset
		// only when daylight is true.
		long local = c.getTimeInMillis() / 1000 + (c.get(Calendar.ZONE_OFFSET) + (daylight ? c.get(Calendar.DST_OFFSET) : 0)) / 1000;
		PackManager s = SceneRenderer.state;
		// The difference is taken modulo a day so midnight can't split it; the +5 and -5 turn a
		// frame one second ahead into -1 rather than 86399, and a tolerance of 3 allows for time
		// passing.
		assertEquals(0, Math.floorMod(local - s.hours * 3600 - s.minutes * 60 - s.seconds + 5, 86400) - 5, 3);
		// The hour hand's originX holds its angle, which is (hours + minutes/60) twelfths of a
		// turn, negated, plus the rotation; at 3:30 with no rotation that is -7π/12.
		assertEquals(-(s.hours + s.minutes / 60.0) * TURN / 12 + PackManager.angle, PackManager.hourHand.originX, 1e-4);
	}

	/** Where in the atlas a date quad reads (its first u, v). */
	private static float[] atlas(Quad quad) throws Exception {
		// The quad keeps its texture coordinates in a private field; the first two floats are the
		// first vertex's u and v.
		Field field = Quad.class.getDeclaredField("texCoordBuffer");
		field.setAccessible(true);
		FloatBuffer uv = (FloatBuffer) field.get(quad);
		return new float[] {uv.get(0), uv.get(1)};
	}

	@Test
	public void frameShowsStoredSettingsPackZoneAnglesAndDate() throws Exception {
		start("black", "true", "prefClocksSize", "0.6", "prefClockRotation", String.valueOf(Math.PI / 2),
				"prefSecondsArrowEnabled", "2", "prefTimeZone", "America/New_York", "prefPerformance", "30",
				"backgroundType", "3", "backgroundColor", "" + 0xff336699);
		assertEquals("black", PackManager.getSelectedPackInfo().packName);
		assertEquals(0.6f, PackManager.scale, 0f);
		// A performance of 30 gives a frame interval of 33 ms, which is 1000/30 rounded down.
		assertEquals(33L, App.frameInterval);
		assertArrayEquals(new float[] {0.2f, 0.4f, 0.6f, 1f}, BaseRenderer.clearColor, 1e-6f);
		// A colour background loads no image, so the sprite has no source.
		assertNull(BackgroundRenderer.sprite.source);
		assertEquals("textures/packs/black/clockface.png", ClockfaceRenderer.faceSprite.source);
		assertTrue(DateFace.model.getTextureId() >= 0);
		for (String program : new String[] {"background", "clockface", "arrow", "date"}) {
			assertNotNull(program, App.effectLoader.getProgram(program));
		}
		TimeZone zone = TimeZone.getTimeZone("America/New_York");
		assertEquals(zone.getID(), TimeKeeper.getTimeZone().getID());
		assertLocalTime(zone, true);
		PackManager s = SceneRenderer.state;
		// In mode 2 the seconds include the milliseconds, so the hands read fractional seconds,
		// offset by the π/2 rotation.
		double seconds = s.seconds + s.milliseconds / 1000.0;
		assertEquals(-(s.minutes + seconds / 60) * TURN / 60 + Math.PI / 2, PackManager.minuteHand.originX, 1e-4);
		assertEquals(-seconds * TURN / 60 + Math.PI / 2, PackManager.secondHand.originX, 1e-4);

		Calendar c = Calendar.getInstance(zone);
		int month = c.get(Calendar.MONTH), weekday = c.get(Calendar.DAY_OF_WEEK), day = c.get(Calendar.DAY_OF_MONTH);
		float row = 1 / 7f, digitRow = 1.01f / 7f;
		// Months 0 to 5 and 6 to 11 lie in two columns, and the row is month % 6; August (MONTH 7)
		// is in the second column at v = 1/7.
		assertArrayEquals(new float[] {month > 5 ? 0.42578125f : 0.15234375f, month % 6 * row}, atlas(DateFace.monthQuad), 1e-6f);
		// Monday is row 0 and Sunday row 6; DAY_OF_WEEK Monday is 2, giving 2 - 2 = 0.
		assertEquals((weekday == Calendar.SUNDAY ? 6 : weekday - 2) * row, atlas(DateFace.weekdayQuad)[1], 1e-6f);
		assertArrayEquals(new float[] {0f, day / 10 * digitRow}, atlas(DateFace.tensQuad), 1e-6f);
		// Ones digits 0 to 4 lie in the first column and 5 to 9 in the second, at row digit % 5;
		// day 27 reads the second column at row 2 for its 7, and row 2 of the tens for its 2.
		assertArrayEquals(new float[] {day % 10 < 5 ? 0f : 0.076171875f, day % 10 % 5 * digitRow}, atlas(DateFace.onesQuad), 1e-6f);
	}

	@Test
	public void afterDestroyOrChangeTheNextFrameLoadsTexturesAgain() throws Exception {
		start("rome", "true");
		int face = ClockfaceRenderer.faceSprite.getTextureId();
		Host.engine.onDestroy();
		// Destroy drops the textures, marking them with negative ids.
		assertTrue(ClockfaceRenderer.faceSprite.getTextureId() < 0 && BackgroundRenderer.sprite.getTextureId() < 0);
		Host.frame();
		// The reload gives the face a new id that is larger than the old one.
		assertTrue(ClockfaceRenderer.faceSprite.getTextureId() > face);
		assertTrue(BackgroundRenderer.sprite.getTextureId() >= 0 && PackManager.secondHand.texture.getTextureId() >= 0);
		assertFalse(App.restartPending);

		// a face of a plugin that is gone: the default pack
		ClockPack gone = new ClockPack();
		gone.packName = "gone";
		gone.pluginPackage = "com.lansavan.bsclocks.plugins.analoggone";
		PackManager.packs.add(gone);
		PackManager.selectPackByName("gone");
		App.restartPending = true;
		Host.frame();
		assertEquals("default_pack", PackManager.getSelectedPackInfo().packName);
		assertEquals("textures/packs/default_pack/clockface.png", ClockfaceRenderer.faceSprite.source);

		// own images, each once readable
		for (String name : new String[] {"first.jpg", "second.jpg"}) {
			File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			BackgroundRenderer.setBackgroundType(2);
			BackgroundRenderer.setBackgroundName(image.getPath());
			BackgroundRenderer.enabled = true;
			// Before the file exists, the frame leaves enabled as it was set.
			Host.frame();
			assertTrue(BackgroundRenderer.enabled);
			try (FileOutputStream out = new FileOutputStream(image)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			Host.frame();
			// Once the file is written, the next frame takes it as the source and clears enabled;
			// the second name checks that a new path loads again.
			assertFalse(BackgroundRenderer.enabled);
			assertEquals(image.getPath(), BackgroundRenderer.sprite.source);
			image.delete();
		}
	}

	@Test
	public void secondsModesDecideRefreshAndHands() throws Exception {
		start("prefSecondsArrowEnabled", "0");
		PackManager s = SceneRenderer.state;
		// In mode 0 the second hand stays at angle 0, and moving the seconds on by 30 does not
		// make refreshTime report a change.
		assertEquals(0f, PackManager.secondHand.originX, 0f);
		s.seconds = (s.seconds + 30) % 60;
		assertFalse(App.renderer.refreshTime());

		start("prefSecondsArrowEnabled", "1");
		s = SceneRenderer.state;
		assertEquals(-s.seconds * TURN / 60, PackManager.secondHand.originX, 1e-4);
		assertEquals(-(s.minutes + s.seconds / 60.0) * TURN / 60, PackManager.minuteHand.originX, 1e-4);
		s.seconds = (s.seconds + 30) % 60;
		// In mode 1 the second hand ticks whole seconds, the minute hand takes seconds/60, and a
		// changed seconds value makes refreshTime true.
		assertTrue(App.renderer.refreshTime());

		start("prefSecondsArrowEnabled", "3");
		s = SceneRenderer.state;
		KeyframeTrack<Float> curve = PackManager.secondsCurve;
		assertEquals(-(s.seconds + curve.evaluate(s.milliseconds)) * TURN / 60, PackManager.secondHand.originX, 1e-4);
		// The curve stays at 0 up to 500 ms, swings past the next second to 1.4 at 940 ms, back to
		// 0.7 at 975 ms, then settles at 1 by 999 ms.
		int[] at = {0, 500, 940, 975, 990, 999};
		float[] expected = {0f, 0f, 1.4f, 0.7f, 0.8875f, 1f};
		for (int i = 0; i < at.length; i++) {
			assertEquals("at " + at[i] + " ms", expected[i], curve.evaluate(at[i]), 1e-5f);
		}
	}

	@Test
	public void daylightSavingOnlyWhenEnabled() throws Exception {
		// Picks a zone that is in daylight time now: New York when it is, otherwise Sydney, whose
		// daylight time falls in the other half of the year.
		String id = TimeZone.getTimeZone("America/New_York").inDaylightTime(new Date()) ? "America/New_York" : "Australia/Sydney";
		TimeZone zone = TimeZone.getTimeZone(id);
		start("prefTimeZone", id, "prefDaylightSavingTime", "false");
		// With daylight saving off, only the raw offset applies; with it on, the DST savings are
		// added.
		assertLocalTime(zone, false);
		start("prefTimeZone", id, "prefDaylightSavingTime", "true");
		assertLocalTime(zone, true);
	}

	@Test
	public void jpgFaceLoadsWithItsMaskAndPngFaceWithout() throws Exception {
		start("cock", "true");
		assertEquals("textures/packs/cock/clockface.jpg", ClockfaceRenderer.faceSprite.source);
		assertEquals("textures/packs/cock/clockface_mask.jpg", ClockfaceRenderer.maskSprite.source);
		// A .jpg face is loaded with its mask; hasMask is set and enabled is false.
		assertTrue(ClockfaceRenderer.hasMask);
		assertFalse(ClockfaceRenderer.enabled);
		PackManager.selectPackByName("rome");
		App.restartPending = true;
		Host.frame();
		assertEquals("textures/packs/rome/clockface.png", ClockfaceRenderer.faceSprite.source);
		// After the pack change, a .png face loads without a mask and with enabled true.
		assertFalse(ClockfaceRenderer.hasMask || !ClockfaceRenderer.enabled);
	}

	@Test
	public void packsArePricedFreeThenFullThenPaidThenPluginFaces() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PackageInfo plugin = new PackageInfo(); // a plugin with the same faces
		plugin.packageName = PLUGIN;
		Shadows.shadowOf(ctx.getPackageManager()).installPackage(plugin);
		// The plugin's resources are the app's own, so it offers the same faces.
		ShadowPackageManager.resources.put(PLUGIN, ctx.getResources());
		start();
		App.fullVersionPurchased = false;
		// The full version is not bought, but "has_paid2" marks paid2 as bought.
		App.getInstance().preferences.putString("has_paid2", "true");
		PackManager.setPackNames(new String[] {"paid1", "default_pack", "cock", "paid2"});
		PackManager.loadPacks(App.getInstance().preferences);
		// The order is paid1 at $1.00 and locked, default_pack free, cock shown as "full" yet
		// unlocked, paid2 at $1.00 and unlocked, then the plugin's first face, free.
		String[] prices = {"$1.00", "free", "full", "$1.00", "free"};
		boolean[] unlocked = {false, true, true, true, true};
		assertEquals(14, PackManager.packs.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(prices[i], PackManager.packs.get(i).price);
			assertEquals(unlocked[i], PackManager.packs.get(i).unlocked);
		}
		assertEquals(PLUGIN, PackManager.packs.get(4).pluginPackage);
	}
}
