/*
 * Owns the per-frame scene: the time source, two cameras and draw contexts, the background
 * renderer and the clock state held by PackManager. refreshTime reads the clock into that state
 * and reports whether anything shown changed. draw paints the background through the overlay pass,
 * then the clock through the frame pass. updateProjections recomputes both camera projections, and
 * release rebuilds GL-side resources. Most fields are static and shared across instances.
 */
package unnamed;

import android.opengl.GLES20;

import java.util.Calendar;

public class SceneRenderer {
	static BackgroundRenderer renderer;
	public static PackManager state;

	static Camera frameCamera;
	static Camera overlayCamera;

	public static DrawContext framePass;
	public static DrawContext overlayPass;

	public static TimeKeeper timeKeeper;

	public SceneRenderer() {
		// TimeKeeper is built first because its constructor sets the shared zone, date and offset
		// that refreshTime relies on.
		timeKeeper = new TimeKeeper();
		framePass = new DrawContext();
		overlayPass = new DrawContext();

		frameCamera = new Camera();
		// Both cameras start with the same transform; updateProjections later recomputes each projection
		// and reattaches the camera.
		frameCamera.getRotation().setElement(2, 2, -1);
		framePass.setCamera(frameCamera);

		overlayCamera = new Camera();
		overlayCamera.getRotation().setElement(2, 2, -1);
		overlayPass.setCamera(overlayCamera);

		renderer = new BackgroundRenderer();

		if (App.reloadPending)
			BackgroundRenderer.sprite.enabled = true;

		state = new PackManager();
	}

	public void runStep(ShaderManager shaderManager) {
		shaderManager.refreshAll();
	}

	int lastValue;
	boolean changed;

	/**
	 * Each unit is compared with the value PackManager last stored. Seconds are checked only when
	 * displayMode is not 0, and milliseconds only when it is above 1, where PackManager.isReady
	 * can also force a change.
	 */
	public boolean refreshTime() {
		TimeKeeper.tick();

		lastValue = timeKeeper.getHour();
		changed = lastValue != state.hours;
		// A new hour may cross a date or daylight-saving boundary, so the date and offset are
		// refreshed and the time is read again before the hour is stored.
		if (changed) {
			// получить текущую дату
			Calendar cal = Calendar.getInstance(TimeKeeper.getTimeZone());
			PackManager.overlay.setTime(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.DAY_OF_MONTH));

			// пересчитать смещение часового пояса для новой даты
			TimeKeeper.syncDate(cal);
			TimeKeeper.updateOffset();
			TimeKeeper.tick();
		
			// получить пересчитанное значение времени
			state.hours = timeKeeper.getHour();
		}

		lastValue = timeKeeper.getMinute();
		if (lastValue != state.minutes) {
			changed = true;
			state.minutes = lastValue;
		}

		if (PackManager.displayMode != 0) {
			lastValue = timeKeeper.getSecond();
			if (lastValue != state.seconds) {
				changed = true;
				state.seconds = lastValue;
			}
		}

		if (PackManager.displayMode > 1) {
			state.milliseconds = timeKeeper.getMillis();
			if (!changed && PackManager.isReady(state.milliseconds))
				changed = true;
		}

		return changed;
	}

	/**
	 * The background is drawn before the clock state, so the clock appears on top of it.
	 */
	public void draw() {
		// background type 3 only clears the screen with a plain color
		if (3 == BackgroundRenderer.getBackgroundType()) {
			GLES20.glClearColor(BaseRenderer.clearColor[0], BaseRenderer.clearColor[1], BaseRenderer.clearColor[2], BaseRenderer.clearColor[3]);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		} else {
			renderer.setAttribPointers();
			renderer.draw(overlayPass);
		}

		state.draw(framePass);
	}

	public void updateProjections() {
		frameCamera.getAspectProjection();
		framePass.setCamera(frameCamera);

		overlayCamera.getNormalizedProjection();
		overlayPass.setCamera(overlayCamera);
	}

	/**
	 * Resets the background renderer, re-enables its attribute arrays and reloads the clock
	 * textures.
	 */
	public void release() {
		renderer.reset();
		renderer.enableAttribArrays();

		state.reloadTextures();
	}

	/**
	 * Only acts while PackManager is paused. The touch counts when it falls inside the unit circle
	 * in world coordinates: 0.6 and 0.7 give 0.36 + 0.49 = 0.85 < 1. Returning true tells the
	 * caller the touch was handled.
	 */
	public static boolean handleTouch(float x, float y) {
		if (PackManager.paused) {
			PackManager.toWorldCoords(x, y);
			if (PackManager.worldX * PackManager.worldX + PackManager.worldY * PackManager.worldY < 1) {
				// on click
				ActivityLauncher.launch(App.context);

				return true;
			}
		}
		return false;
	}

}
