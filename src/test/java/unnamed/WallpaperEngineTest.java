package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.service.wallpaper.WallpaperService;

import com.lansavan.analogclocksbatterysavewallpaper.OpenGLES2WallpaperService;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
	@Test
	public void engineCreatesRendererAndFrameShowsLocalTime() {
		OpenGLES2WallpaperService service = Robolectric.setupService(OpenGLES2WallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		App app = App.getInstance();
		assertNotNull(app);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		app.onSurfaceCreated(null, null);
		app.onSurfaceChanged(null, 1080, 1920);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		app.onDrawFrame(null);
		Calendar now = Calendar.getInstance(LayoutRefresher.getTimeZone());
		float expected = (float) (-(now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0) * 2 * Math.PI / 12 + PackManager.angle);
		assertEquals(expected, PackManager.hourHand.originX, 1e-3f);
	}
}
