package unnamed;

import android.service.wallpaper.WallpaperService;

import com.lansavan.analogclocksbatterysavewallpaper.OpenGLES2WallpaperService;

import org.robolectric.Robolectric;

/**
 * Does the host's part for tests: the system starts the wallpaper service and its engine, hands the
 * engine a surface, and the GL thread (which can't run EGL here) calls the renderer.
 */
final class Host {
	static OpenGLES2WallpaperService service;
	static WallpaperService.Engine engine;

	/** Starts the service and its engine; the engine's renderer is App.getInstance(). */
	static App startWallpaper() {
		// A settings screen of an earlier test is gone with its test; the app must not refresh it.
		App.setActivityCallback(null);
		service = Robolectric.setupService(OpenGLES2WallpaperService.class);
		engine = service.onCreateEngine();
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		App.getInstance().onSurfaceCreated(null, null);
		App.getInstance().onSurfaceChanged(null, 1080, 1920);
		return App.getInstance();
	}

	/** The engine's render loop asks for a frame (refreshing the time) and the GL thread draws it. */
	static void frame() {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		App.getInstance().onDrawFrame(null);
	}

	private Host() {
	}
}
