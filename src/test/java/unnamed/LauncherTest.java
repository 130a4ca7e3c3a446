/*
 * Checks the app's entry points. The launchers open the system's live-wallpaper picker or fall
 * back in turn to a chooser, the stand-alone clock and a toast. A plugin package passed in is
 * stored and then selected. The stand-alone full-screen activity and the dream service share the
 * wallpaper's renderer and stop rendering when stopped or detached. The stand-alone screen-timeout
 * setting and the full-version dialog text are also checked. setUp makes activity starts resolve
 * against the manifest and reports OpenGL ES 2 support.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaper.*;
import com.lansavan.opengleslivewallpaper.core.DialogActivity;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	static final String PLUGIN = "com.lansavan.bsclocks.plugins.analog.test";
	static final String PICKER = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// With activity checks on, starting an intent that no activity resolves throws, so a
		// missing picker behaves as it does on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ConfigurationInfo gl = new ConfigurationInfo(); // the device has OpenGL ES 2
		// The major version is in the high 16 bits, so 0x20000 is version 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
	}

	/**
	 * Adds or removes a resolver entry under package "picker", so a launcher's intent for this
	 * action resolves or does not.
	 */
	private void resolvable(String action, boolean present) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "picker";
		if (present)
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
		else
			shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(action), "picker");
	}

	private static Activity start(Class<? extends Activity> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static boolean rendering(LansaVanGLSurfaceView view) {
		// The view counts as rendering while its handler still holds the posted renderTask; both
		// are private fields.
		Handler handler = ReflectionHelpers.getField(view, "handler");
		return handler.hasCallbacks(ReflectionHelpers.getField(view, "renderTask"));
	}

	/** The system shows the window; Robolectric leaves it hidden. */
	private static void shown(Window window) {
		((ViewRootImpl) window.getDecorView().getParent()).dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pluginIsStoredAndNextStartSelectsItsFirstFace() {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = PLUGIN;
		shadowOf(app.getPackageManager()).installPackage(plugin);
		ShadowPackageManager.resources.put(PLUGIN, app.getResources()); // its faces
		resolvable(PICKER, true);

		// The "set_plugin" extra names the plugin to store.
		Activity start = Robolectric.buildActivity(StartActivity.class, new Intent().putExtra("set_plugin", PLUGIN)).setup().get();
		assertEquals(PLUGIN, app.getSharedPreferences("Settings", 0).getString("plugin_package", null));
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		// The picker is asked to preview the wallpaper service's component.
		assertEquals(new ComponentName(app, OpenGLES2WallpaperService.class), shadowOf(start).getNextStartedActivity()
				.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

		Host.startWallpaper();
		assertEquals(PLUGIN, PackManager.getSelectedPackInfo().pluginPackage);
		// The pack before the selected one has no plugin package, so the selection is the plugin's
		// first face.
		assertEquals("", PackManager.packs.get(PackManager.getSelectedIndex() - 1).pluginPackage); // its first
	}

	@Test
	public void launchersFallBackToChooserThenStandaloneClockThenToast() {
		String[] actions = { PICKER, "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER" };
		ComponentName standalone = new ComponentName(app, StandaloneActivity.class);
		for (Class<? extends Activity> type : java.util.List.of(StartActivity.class, StartTVActivity.class)) {
			for (String action : actions) {
				ShadowToast.reset();
				// Only this one action resolves; each launcher starts it and finishes, and only
				// the chooser action adds the "Choose" toast.
				resolvable(action, true);
				Activity start = start(type);
				assertEquals(action, shadowOf(start).getNextStartedActivity().getAction());
				assertEquals(action == PICKER ? null : "Choose " + app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
				assertTrue(start.isFinishing());
				resolvable(action, false);
			}
			// the last fallback: the manifest's filter opens the stand-alone clock
			Activity start = start(type);
			Intent last = shadowOf(start).getNextStartedActivity();
			assertEquals(app.getPackageName() + ".CHANGE_WALLPAPER", last.getAction());
			assertEquals(standalone.getClassName(), app.getPackageManager().resolveActivity(last, 0).activityInfo.name);
			assertTrue(start.isFinishing());
			// With that activity disabled, nothing starts and a "No wallpaper" toast shows; the
			// next line puts the activity back.
			app.getPackageManager().setComponentEnabledSetting(standalone, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
			start = start(type);
			assertNull(shadowOf(start).getNextStartedActivity());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No wallpaper"));
			assertTrue(start.isFinishing());
			app.getPackageManager().setComponentEnabledSetting(standalone, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
		}
		// No launcher here had the extra, so no plugin was stored.
		assertNull(app.getSharedPreferences("Settings", 0).getString("plugin_package", null));
	}

	@Test
	public void standaloneShowsClockFullScreenAndStopPauses() {
		App renderer = Host.startWallpaper();
		ActivityController<StandaloneActivity> controller = Robolectric.buildActivity(StandaloneActivity.class).setup();
		StandaloneActivity activity = controller.get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		LansaVanGLSurfaceView view = activity.findViewById(R.id.glSurfaceView);
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		shown(activity.getWindow());
		assertTrue(rendering(view));
		// the view's own surface: its first frame loads the background anew
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		renderer.onDrawFrame(null);
		assertTrue(BackgroundRenderer.sprite.enabled);
		int standaloneTexture = BackgroundRenderer.sprite.getTextureId();
		// Pause and stop remove the render task.
		controller.pause().stop();
		assertFalse(rendering(view));
		// the wallpaper's next frame loads it for the wallpaper's surface
		Host.frame();
		assertTrue(BackgroundRenderer.sprite.enabled);
		// The wallpaper's frame loads a different texture for its own surface.
		assertNotEquals(standaloneTexture, BackgroundRenderer.sprite.getTextureId());
	}

	@Test
	public void standaloneAndDreamRunWithoutWallpaperService() {
		// With no service and no App, the stand-alone activity creates the App, and the dream then
		// uses that same instance.
		OpenGLES2WallpaperService.instance = null;
		App.instance = null;
		StandaloneActivity activity = Robolectric.buildActivity(StandaloneActivity.class).setup().get();
		App own = App.getInstance();
		assertNotNull(own);
		assertSame(own, ReflectionHelpers.getField(activity.glSurfaceView, "mRenderer"));
		assertSame(own, ReflectionHelpers.getField(dream().glSurfaceView, "mRenderer"));
		Host.startWallpaper();
		Host.frame();
		assertTrue(BackgroundRenderer.sprite.enabled);
	}

	private ActivityController<StandaloneActivity> standalone(String minutes) {
		// The timeout is stored in minutes as text before the activity is built, so the activity
		// reads it when it starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_screen_timeout", minutes).commit();
		return Robolectric.buildActivity(StandaloneActivity.class).setup();
	}

	private static boolean keptOn(ActivityController<StandaloneActivity> activity) {
		return shadowOf(activity.get().getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void screenTimeoutBranchesAndStopDropsTheClear() {
		Host.startWallpaper();
		// "0" keeps the screen off, "-1" keeps it on for good, and "1" keeps it on for one minute:
		// still on at 59 s, off by 61 s.
		assertFalse(keptOn(standalone("0")));
		ActivityController<StandaloneActivity> always = standalone("-1"), minute = standalone("1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(keptOn(minute));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(keptOn(minute));
		assertTrue(keptOn(always));

		// Stopped before the minute is up, the activity never clears the flag.
		ActivityController<StandaloneActivity> stopped = standalone("1").pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(keptOn(stopped));
	}

	/** The system's part: the dream's window, once added, attaches the dream. */
	private static AnalogClocksDreamService dream() {
		AnalogClocksDreamService dream = Robolectric.setupService(AnalogClocksDreamService.class);
		// The dream gets a window by hand and is made its callback, so that adding the decor view
		// attaches the dream.
		Window window = ShadowWindow.create(dream);
		window.setCallback(dream);
		ReflectionHelpers.setField(dream, "mWindow", window);
		WindowManager manager = (WindowManager) dream.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(manager, null, "dream", true);
		manager.addView(window.getDecorView(), window.getAttributes());
		shown(window);
		return dream;
	}

	@Test
	public void dreamShowsClockAndPausesWhenDetached() {
		App renderer = Host.startWallpaper();
		AnalogClocksDreamService dream = dream();
		// The dream is non-interactive and full screen, and detaching it ends the rendering.
		assertFalse(dream.isInteractive());
		assertTrue(dream.isFullscreen());
		LansaVanGLSurfaceView view = dream.glSurfaceView;
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		assertTrue(rendering(view));
		dream.onDetachedFromWindow();
		assertFalse(rendering(view));
	}

	@Test
	public void fullVersionDialogShowsItsText() {
		ViewGroup content = start(DialogActivity.class).findViewById(android.R.id.content);
		// The dialog's text is the first child of the content's first child.
		assertEquals(app.getString(R.string.full_version_dialog_text),
				((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
	}
}
