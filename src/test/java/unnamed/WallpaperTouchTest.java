package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lansavan.analogclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.analogclocksbatterysavewallpaper.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Touch, scrolling and shaking on the wallpaper, through its engine. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTouchTest {
	private Context ctx;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// The device has been up a while: no tap counts as following one before the start.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
	}

	/** Starts the wallpaper with the given settings; the face small (size 0.3) when moved right (x 1). */
	private App start(boolean quickSettings, boolean launchAlarm, boolean faceRight) {
		PreferenceStore store = new PreferenceStore(ctx);
		store.putBoolean(ctx.getString(R.string.prefQuickSettings), quickSettings);
		store.putBoolean(ctx.getString(R.string.prefLaunchAlarm), launchAlarm);
		store.setFloat(ctx.getString(R.string.prefClocksSize), faceRight ? 0.3f : 0.85f);
		store.setFloat(ctx.getString(R.string.prefClockXPosition), faceRight ? 1f : 0f);
		store.setFloat(ctx.getString(R.string.prefClockYPosition), 0f);
		Host.startWallpaper();
		Host.engine.onVisibilityChanged(true);
		nextStarted();
		return App.getInstance();
	}

	private static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		Host.engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Two taps 60 ms apart, the second 5 px off the first. */
	private static void doubleTap(float x, float y) {
		tap(x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		tap(x + 5, y + 5);
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void assertOpensSettings() {
		Intent intent = nextStarted();
		assertNotNull("settings should open", intent);
		assertEquals(new ComponentName(ctx, LiveWallpaperSettings.class), intent.getComponent());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(nextStarted());
	}

	private void assertOpensAlarm() {
		Intent intent = nextStarted();
		assertNotNull("alarm clock should open", intent);
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, intent.getAction());
		assertNull(nextStarted());
	}

	@Test
	public void doubleTapOpensSettings() {
		start(true, false, false);
		// The engine asks for touches: its window is no longer FLAG_NOT_TOUCHABLE.
		int windowFlags = ReflectionHelpers.getField(Host.engine, "mWindowFlags");
		assertEquals(0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		doubleTap(540, 960);
		assertOpensSettings();
	}

	@Test
	public void doubleTapOnFaceOpensAlarmClock() {
		start(false, true, false);
		doubleTap(540, 960);
		assertOpensAlarm();
	}

	@Test
	public void shakeSetsSwipeOffset() {
		start(true, false, false);
		ShadowSensorManager sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
		assertEquals(1, sensors.getListeners().size());
		App.swipeOffset = 0;
		shake(sensors, 9.8f);
		assertEquals(0f, App.swipeOffset, 0f);
		shake(sensors, 15.8f);
		assertEquals(0.006f, App.swipeOffset, 1e-5f);
	}

	private void shake(ShadowSensorManager sensors, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 0, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	@Test
	public void doubleTapBranches() {
		// Quick settings off: no settings, at the centre or in a corner.
		start(false, false, false);
		doubleTap(540, 960);
		doubleTap(20, 20);
		assertNull(nextStarted());
		// A single tap, taps 300 ms apart and taps far apart open nothing.
		start(true, false, false);
		tap(540, 960);
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(540, 960);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		tap(540, 960);
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(540, 960);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		tap(740, 960);
		assertNull(nextStarted());
	}

	@Test
	public void launchAlarmBranches() {
		// Quick settings off: outside the face nothing opens.
		start(false, true, false);
		doubleTap(20, 20);
		assertNull(nextStarted());
		// A small face moved right: its centre opens the alarm, the screen's centre the settings.
		start(true, true, true);
		doubleTap(540, 960);
		assertOpensSettings();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		doubleTap(918, 960);
		assertOpensAlarm();
	}

	@Test
	public void scrollingBranches() {
		App app = start(true, false, false);
		int width = ctx.getResources().getDisplayMetrics().widthPixels;
		// Offset 0.5 (home screen in the middle) is no scrolling: a drag moves scrollX.
		Host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		assertEquals(0f, app.scrollX, 0f);
		touch(MotionEvent.ACTION_DOWN, 200, 500);
		touch(MotionEvent.ACTION_MOVE, 150, 500);
		assertEquals(50f / width, app.scrollX, 1e-6f);
		touch(MotionEvent.ACTION_UP, 150, 500);
		assertEquals(0f, app.scrollX, 0f);
		// Once the home screen scrolls, the offset rules and drags leave it.
		Host.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -270, 0);
		touch(MotionEvent.ACTION_DOWN, 200, 500);
		touch(MotionEvent.ACTION_MOVE, 150, 500);
		touch(MotionEvent.ACTION_UP, 150, 500);
		assertEquals(0.25f, app.scrollX, 0f);
	}

	@Test
	public void sensorListenerFollowsVisibility() {
		start(true, false, false);
		ShadowSensorManager sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
		assertFalse(sensors.getListeners().isEmpty());
		App.swipeOffset = 0;
		shake(sensors, 5f);
		Host.engine.onVisibilityChanged(false);
		assertTrue(sensors.getListeners().isEmpty());
		// Visible again: the reading before hiding is no base for a shake; a small rise is none either.
		Host.engine.onVisibilityChanged(true);
		shake(sensors, 9.8f);
		shake(sensors, 12.5f);
		assertEquals(0f, App.swipeOffset, 0f);
	}
}
