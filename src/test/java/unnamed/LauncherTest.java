package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaper.AnalogClocksDreamService;
import com.lansavan.analogclocksbatterysavewallpaper.DialogStyleActivity;
import com.lansavan.analogclocksbatterysavewallpaper.GlobalApplication;
import com.lansavan.analogclocksbatterysavewallpaper.LansaVanGLSurfaceView;
import com.lansavan.analogclocksbatterysavewallpaper.OpenGLES2WallpaperService;
import com.lansavan.analogclocksbatterysavewallpaper.R;
import com.lansavan.analogclocksbatterysavewallpaper.StandaloneActivity;
import com.lansavan.analogclocksbatterysavewallpaper.StartActivity;
import com.lansavan.analogclocksbatterysavewallpaper.StartTVActivity;
import com.lansavan.opengleslivewallpaper.core.DialogActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	static final String PLUGIN = "com.lansavan.bsclocks.plugins.analog.test";
	static final String PICKER = "android.service.wallpaper.CHANGE_LIVE_WALLPAPER";
	static final String CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";
	Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// the device answers that it has OpenGL ES 2
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
	}

	private void resolvable(String action) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.wallpaper";
		info.activityInfo.name = "Picker";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
	}

	private Activity start(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static boolean pending(Handler handler, Runnable task) {
		return handler.hasCallbacks(task);
	}

	private static boolean rendering(LansaVanGLSurfaceView view) {
		return pending((Handler) ReflectionHelpers.getField(view, "handler"), (Runnable) ReflectionHelpers.getField(view, "renderTask"));
	}

	/** The system shows the window (Robolectric leaves it hidden). */
	private static void shown(Window window) {
		((android.view.ViewRootImpl) window.getDecorView().getParent()).dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startStoresPluginOpensPickerAndNextStartSelectsPluginFace() {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = PLUGIN;
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = PLUGIN;
		shadowOf(app.getPackageManager()).installPackage(plugin);
		ShadowPackageManager.resources.put(PLUGIN, app.getResources()); // the plugin's faces
		resolvable(PICKER);

		Activity start = start(StartActivity.class, new Intent().putExtra("set_plugin", PLUGIN));
		assertEquals(PLUGIN, app.getSharedPreferences("Settings", 0).getString("plugin_package", null));
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		Intent picker = shadowOf(start).getNextStartedActivity();
		assertEquals(PICKER, picker.getAction());
		assertEquals(new ComponentName(app, OpenGLES2WallpaperService.class),
				picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		assertTrue(start.isFinishing());

		Host.startWallpaper();
		int first = 0;
		while (!PLUGIN.equals(PackManager.packs.get(first).pluginPackage))
			first++;
		assertEquals(first, PackManager.getSelectedIndex());
	}

	@Test
	public void tvStartOpensPickerWithoutPlugin() {
		resolvable(PICKER);
		Activity start = start(StartTVActivity.class, new Intent());
		assertEquals(PICKER, shadowOf(start).getNextStartedActivity().getAction());
		assertNull(app.getSharedPreferences("Settings", 0).getString("plugin_package", null));
		assertTrue(start.isFinishing());
	}

	@Test
	public void pickerMissingFallsBackToChooserThenChangeWallpaperThenToast() {
		String choose = "Choose " + app.getString(R.string.app_name);
		resolvable(CHOOSER);
		Activity start = start(StartActivity.class, new Intent());
		assertEquals(CHOOSER, shadowOf(start).getNextStartedActivity().getAction());
		assertEquals(choose, ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(start).getResultCode());

		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(CHOOSER), "com.android.wallpaper");
		resolvable(app.getPackageName() + ".CHANGE_WALLPAPER");
		start = start(StartTVActivity.class, new Intent());
		assertEquals(app.getPackageName() + ".CHANGE_WALLPAPER", shadowOf(start).getNextStartedActivity().getAction());
		assertEquals(choose, ShadowToast.getTextOfLatestToast());

		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(app.getPackageName() + ".CHANGE_WALLPAPER"), "com.android.wallpaper");
		for (Class<? extends Activity> type : java.util.List.of(StartActivity.class, StartTVActivity.class)) {
			start = start(type, new Intent());
			assertNull(shadowOf(start).getNextStartedActivity());
			assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("No wallpaper"));
			assertTrue(start.isFinishing());
		}
	}

	@Test
	public void standaloneShowsClockFullScreenOnWallpaperRendererAndStopPauses() {
		App renderer = Host.startWallpaper();
		ActivityController<StandaloneActivity> controller = Robolectric.buildActivity(StandaloneActivity.class).setup();
		StandaloneActivity activity = controller.get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		LansaVanGLSurfaceView view = activity.findViewById(R.id.glSurfaceView);
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		shown(activity.getWindow());
		assertTrue(rendering(view));
		controller.pause().stop();
		assertFalse(rendering(view));
	}

	private StandaloneActivity standalone(String minutes) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_screen_timeout", minutes).commit();
		return Robolectric.buildActivity(StandaloneActivity.class).setup().get();
	}

	private static boolean keptOn(Activity activity) {
		return shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void screenTimeoutKeepsScreenOnForItsMinutes() {
		Host.startWallpaper();
		assertFalse(keptOn(standalone("0")));
		StandaloneActivity never = standalone("-1");
		StandaloneActivity minute = standalone("1");
		assertTrue(keptOn(minute));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(keptOn(minute));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(keptOn(minute));
		assertTrue(keptOn(never));

		ActivityController<StandaloneActivity> stopped = Robolectric.buildActivity(StandaloneActivity.class).setup();
		assertTrue(pending(StandaloneActivity.handler, stopped.get().clearFlagRunnable));
		stopped.pause().stop();
		assertFalse(pending(StandaloneActivity.handler, stopped.get().clearFlagRunnable));
	}

	@Test
	public void dreamShowsClockNotInteractiveAndPausesWhenDetached() {
		App renderer = Host.startWallpaper();
		AnalogClocksDreamService dream = Robolectric.setupService(AnalogClocksDreamService.class);
		// the system's part: the dream's window, added to the window manager, attaches the dream
		Window window = ShadowWindow.create(dream);
		window.setCallback(dream);
		ReflectionHelpers.setField(dream, "mWindow", window);
		WindowManager manager = (WindowManager) dream.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(manager, null, "dream", true);
		manager.addView(window.getDecorView(), window.getAttributes());
		shown(window);

		assertFalse(dream.isInteractive());
		assertTrue(dream.isFullscreen());
		LansaVanGLSurfaceView view = dream.glSurfaceView;
		assertSame(view, window.findViewById(R.id.glSurfaceView));
		assertSame(renderer, ReflectionHelpers.getField(view, "mRenderer"));
		assertTrue(rendering(view));
		dream.onDetachedFromWindow();
		assertFalse(rendering(view));
	}

	@Test
	public void applicationKeepsContextAndDialogsShowTheirLayouts() {
		assertSame(app, GlobalApplication.getAppContext());
		Activity buy = start(DialogActivity.class, new Intent());
		ViewGroup content = buy.findViewById(android.R.id.content);
		assertEquals(app.getString(R.string.full_version_dialog_text),
				((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
		Activity reward = start(DialogStyleActivity.class, new Intent());
		content = reward.findViewById(android.R.id.content);
		assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
	}
}
