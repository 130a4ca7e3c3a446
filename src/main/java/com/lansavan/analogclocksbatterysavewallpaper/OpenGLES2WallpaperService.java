/*
 * Live wallpaper service whose engine draws with the App renderer over OpenGL ES 2 in when-dirty
 * mode. Frames come from renderFrame, a handler loop that reposts itself every App.frameInterval
 * milliseconds and asks for a frame only while App.redrawNeeded is set. Surface, offset and
 * visibility callbacks set that flag and restart or cancel the loop; visibility also starts and
 * stops an accelerometer listener that reports shakes to App. The constructor publishes the
 * service in the static instance field, through which LansaVanGLSurfaceView reuses the current
 * engine's renderer.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import unnamed.App;
import com.google.firebase.FirebaseApp;
import unnamed.Logger;

public class OpenGLES2WallpaperService  extends GLWallpaperService {
	private final Handler handler = new Handler();
	private OpenGLES2WallpaperService.ClockEngine engine = null;

	public OpenGLES2WallpaperService ( ) {
		// The logger is static and made once, by whichever instance is built first.
		if(log==null)
			log=Logger.forPackage("OpenGLES2WallpaperService");
		log.showErrorIf("OpenGLES2WallpaperService()",false);
		instance = this;
	}

	public static OpenGLES2WallpaperService instance = null;
	public static Logger log = null;
	public static Context appContext = null;
	public static boolean initialized = false;
	public static boolean destroyed = false;
	/** Nothing starts Fresco, so rows use plain ImageViews. */
	public static boolean frescoEnabled = false;

	public ClockEngine getEngine() {
		return engine;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.showErrorIf("OpenGLES2WallpaperService(): onCreate()",false);

		try {
			FirebaseApp.initializeApp(this);
			initialized=true;
		} catch (Exception e) {
			e.printStackTrace();
			initialized = false;
		}

	}

	@Override
	public void onDestroy() {
		log.showErrorIf("OpenGLES2WallpaperService(): onDestroy()",false);
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public WallpaperService.Engine onCreateEngine () {
		appContext = getApplicationContext();

		log.showErrorIf("OpenGLES2WallpaperService(): onCreateEngine()",false);

		// Each new engine replaces the last one, so getEngine returns the most recent.
		engine = new OpenGLES2WallpaperService.ClockEngine();
		return engine;
	}


	class ClockEngine extends GLWallpaperService.GLEngine {
		public App renderer = null;
		private final Runnable renderTask = new Runnable() {
			@Override
			public void run() {
				renderFrame();
			}
		};

		public Logger log = null;


		public ClockEngine() {
			super();

			log = Logger.forPackage("LansaVanEngine");
			log.showErrorIf("LansaVanEngine()",false);
			setEglContextClientVersion(2);
			setPreserveEglContextOnPause(true);
			setTouchEventsEnabled(true);

			renderer = App.create(OpenGLES2WallpaperService.this.getApplicationContext());


			setRenderer(renderer);
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

			sensorManager = (SensorManager) App.context.getSystemService(Context.SENSOR_SERVICE);
		}


		/**
		 * -10000 marks that no reading has been taken yet, so the first reading after showing
		 * cannot count as a shake.
		 */
		float lastMagnitude = -10000f;


		float previousMagnitude = 0;

		public boolean shaken = false;

		private final SensorEventListener sensorListener = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {


				// check sensor type
				if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {


					// assign directions
					float x = sensorEvent.values[0];
					float y = sensorEvent.values[1];
					float z = sensorEvent.values[2];

					previousMagnitude = lastMagnitude;

					lastMagnitude = (float) Math.sqrt(x * x + y * y + z * z);


					if (previousMagnitude != -10000f) {


						// A rise of more than 3 in magnitude between readings counts as a shake.
						// Example: 9.8 then 14.0 rises by 4.2, so swipeOffset becomes 0.0042 and
						// shaken is set.
						if ((lastMagnitude - previousMagnitude) > 3) {
							App.swipeOffset = (lastMagnitude - previousMagnitude) / 1000f;
							shaken = true;
						}
					}
				}

			}
		};

		public SensorManager sensorManager ;

		int frameCounter = 0;
		void renderFrame(){
			// Removing the pending run first keeps a single run queued even though several
			// callbacks call this method.
			handler.removeCallbacks(this.renderTask);

			// While redrawNeeded is false the loop still reposts itself but requests no frames.
			if(App.redrawNeeded) {
				if(App.renderer.refreshTime()){
					requestRender();
				} else {
					if(App.backgroundChanged==true) {
						App.backgroundChanged =false;
						requestRender();
					}
				}
			}

			if(App.frameInterval != 0l) {
				handler.postDelayed(this.renderTask,
						App.frameInterval);

			} else
				handler.postDelayed(renderTask,60);
		}

		@Override
		public void onDestroy() {
			log.showErrorIf("onDestroy()",false);
			renderer.releaseResources();
			// Marks restartPending so the next surface loads its own textures; pending runs are
			// removed after super.onDestroy.
			App.restartPending =true;
			super.onDestroy();

			handler.removeCallbacks(renderTask);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			log.showErrorIf("onSurfaceCreated()",false);
			super.onSurfaceCreated(holder);

			// Set redraw needed flag
			App.redrawNeeded=true;
			App.initialized = true;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			App.redrawNeeded=true;

			renderFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			handler.removeCallbacks(renderTask);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {



			if(renderer!=null && App.instance != null)
				renderer.onTouchEvent(event);


			super.onTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// The loop is restarted only when redrawNeeded was false, so a stream of offset events
			// does not restart it each time.
			if(App.redrawNeeded==false){
				App.redrawNeeded=true;
				renderFrame();
			}


			if(renderer!=null && App.instance != null)
				renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);


			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}


		@Override
		public void onVisibilityChanged(boolean visible) {
			log.showErrorIf("onVisibilityChanged()",false);

			// Hiding clears redrawNeeded, unregisters the accelerometer, resets the shake baseline
			// and cancels the loop; showing registers the listener and restarts the loop.
			App.redrawNeeded = visible;
			if(visible) {
				sensorManager.registerListener(sensorListener,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
				renderFrame();
			} else {
				sensorManager.unregisterListener(sensorListener);
				lastMagnitude = -10000f;
				handler.removeCallbacks(renderTask);
			}
			super.onVisibilityChanged(visible);
		}
	}
}
