/*
 * Starts the wallpaper engine and renders one frame. It then checks the hour hand against the
 * current time in the keeper's time zone and checks the default pack and background image. Finally
 * it checks that destroying the engine tells its GL thread to exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
	@Test
	public void engineCreatesRendererAndFrameShowsLocalTime() {
		Host.startWallpaper();
		Host.frame();
		Calendar now = Calendar.getInstance(TimeKeeper.getTimeZone());
		// Minus hours plus minutes/60, times 2π/12, plus the rotation: at 3:30 with no rotation
		// this gives -3.5 * π/6, about -1.83.
		float expected = (float) (-(now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0) * 2 * Math.PI / 12 + PackManager.angle);
		assertEquals(expected, PackManager.hourHand.originX, 1e-3f);
		assertEquals("default_pack", PackManager.getSelectedPackInfo().packName);
		assertEquals("textures/background/background1.jpg", BackgroundRenderer.sprite.source);

		// a destroyed engine, such as a closed preview, stops its GL thread
		Object thread = ReflectionHelpers.getField(ReflectionHelpers.getField(Host.engine, "glSurfaceView"), "mGLThread");
		// Destroying the engine sets mShouldExit on the GLSurfaceView's thread, read here by
		// reflection.
		Host.engine.onDestroy();
		assertTrue(ReflectionHelpers.<Boolean>getField(thread, "mShouldExit"));
	}
}
