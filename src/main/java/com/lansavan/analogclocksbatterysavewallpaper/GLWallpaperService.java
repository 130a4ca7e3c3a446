/*
 * Runs a GLSurfaceView inside a live wallpaper engine by overriding getHolder, so the view renders
 * into the engine's surface. Until the first surface exists there is no view. Setup calls made
 * before then are queued as Runnables under a shared lock, and onSurfaceCreated replays them in
 * call order. Because the order is kept, setEglContextClientVersion can still be called before
 * setRenderer, as GLSurfaceView requires. Surface, visibility and destroy callbacks are forwarded
 * to the view, so the view's GL thread pauses, resumes and stops with the wallpaper.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class GLWallpaperService extends WallpaperService {
	public class GLEngine extends Engine {
		/**
		 * Guards glSurfaceView and pendingActions. Java monitors are reentrant, so queued actions
		 * can call these synchronized setters again during replay.
		 */
		private Object lock = new Object();
		private GLSurfaceView glSurfaceView = null;
		private int renderMode;
		/**
		 * Only holds entries while glSurfaceView is null; it is cleared once they have been
		 * replayed.
		 */
		private List<Runnable> pendingActions = new ArrayList<Runnable>();

		public GLEngine() {
			super();
		}

		public void setRenderer(final GLSurfaceView.Renderer renderer) {
			synchronized (lock) {
				if (glSurfaceView != null) {
					glSurfaceView.setRenderer(renderer);
					// Pausing right away keeps a newly started GL thread from drawing while the
					// wallpaper is hidden.
					if (!isVisible()) {
						glSurfaceView.onPause();
					}
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							// On replay the view exists, so this call takes the direct branch.
							setRenderer(renderer);
						}
					});
				}
			}
		}

		public void setEglContextClientVersion(final int version) {
			synchronized (lock) {
				Method setEGLContextClientVersion = null;
				try {
					setEGLContextClientVersion = GLSurfaceView.class.getMethod("setEGLContextClientVersion", int.class);
				} catch (NoSuchMethodException e) {
					// If the method cannot be found, the call is silently skipped and nothing is
					// queued.
					return;
				}

				if (glSurfaceView != null) {
					try {
						setEGLContextClientVersion.invoke(glSurfaceView, version);
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							setEglContextClientVersion(version);
						}
					});
				}
			}
		}

		public void setPreserveEglContextOnPause(final boolean preserve) {
			synchronized (lock) {
				Method setPreserveEGLContextOnPause = null;
				try {
					setPreserveEGLContextOnPause = GLSurfaceView.class.getMethod("setPreserveEGLContextOnPause", boolean.class);
				} catch (NoSuchMethodException e) {
					return;
				}
				if (glSurfaceView != null) {
					try {
						setPreserveEGLContextOnPause.invoke(glSurfaceView, preserve);
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							// The replayed call only runs on Honeycomb or later.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								setPreserveEglContextOnPause(preserve);
							}
						}
					});
				}
			}
		}

		public void setRenderMode(final int mode) {
			synchronized (lock) {
				if (glSurfaceView != null) {
					glSurfaceView.setRenderMode(mode);
				} else {
					this.renderMode = mode;
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							setRenderMode(mode);
						}
					});
				}
			}
		}

		public void requestRender() {
			// Not queued: a render request made before the surface exists is simply dropped.
			if (glSurfaceView != null) {
				glSurfaceView.requestRender();
			}
		}

		@Override
		public void onVisibilityChanged(final boolean visible) {
			super.onVisibilityChanged(visible);
			synchronized (lock) {
				if (glSurfaceView != null) {
					if (visible) {
						glSurfaceView.onResume();
					} else {
						glSurfaceView.onPause();
					}
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							if (visible) {
								// Safe to use the field directly, because queued actions only run
								// after onSurfaceCreated has assigned it.
								glSurfaceView.onResume();
							} else {
								glSurfaceView.onPause();
							}
						}
					});
				}
			}
		}

		@Override
		public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
			synchronized (lock) {
				if (glSurfaceView != null) {
					glSurfaceView.surfaceChanged(holder, format, width, height);
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							onSurfaceChanged(holder, format, width, height);
						}
					});
				}
			}
		}

		@Override
		public void onSurfaceCreated(final SurfaceHolder holder) {
			synchronized (lock) {
				// The view is created only once. Later surfaces reuse it and skip the replay.
				if (glSurfaceView == null) {
					glSurfaceView = new GLSurfaceView(GLWallpaperService.this) {
						@Override
						public SurfaceHolder getHolder() {
							// Points the view at the wallpaper's surface rather than a window
							// surface of its own.
							return GLEngine.this.getSurfaceHolder();
						}
					};
					for (Runnable r : pendingActions) {
						r.run();
					}
					pendingActions.clear();
				}
				// Forwarded after the queue is replayed, so the renderer and settings are in place
				// when the view sees the surface.
				glSurfaceView.surfaceCreated(holder);
			}
		}

		@Override
		public void onSurfaceDestroyed(final SurfaceHolder holder) {
			synchronized (lock) {
				if (glSurfaceView != null) {
					glSurfaceView.surfaceDestroyed(holder);
				}
			}
		}

		/**
		 * Stops the view's GL thread and releases its EGL context, as detaching it from a window
		 * does; that method is protected, so it is looked up by reflection like the ones above.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			synchronized (lock) {
				if (glSurfaceView != null) {
					// Failures to find or call the method are ignored, so engine teardown still
					// finishes.
					try {
						Method onDetachedFromWindow = GLSurfaceView.class.getDeclaredMethod("onDetachedFromWindow");
						onDetachedFromWindow.setAccessible(true);
						onDetachedFromWindow.invoke(glSurfaceView);
					} catch (NoSuchMethodException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
				}
			}
		}
	}
}
