/*
 * Hosts the clock renderer in an ordinary view, outside the wallpaper. setupGl runs from each
 * constructor: it checks for OpenGL ES 2, then attaches either the wallpaper engine's renderer,
 * when the wallpaper service has one, or the shared App instance, in when-dirty mode. Frames then
 * come from scheduleRender, a handler loop that starts when the window becomes visible and is
 * cancelled when it is hidden or paused.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import unnamed.App;

public class LansaVanGLSurfaceView extends GLSurfaceView {


    /**
     * Set by setupGl before the GL check, which reads it to reach the activity manager.
     */
    public Context context = null;
    private final Handler handler = new Handler();
    private boolean glEnabled = false;

    public LansaVanGLSurfaceView(Context context) {
        super(context);
        setupGl(context);

    }

    public LansaVanGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupGl(context);
    }


    private final Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            scheduleRender();
        }
    };

    /**
     * Removes any pending run first, so only one is ever queued. It then asks for a frame when the
     * renderer's time check says so, or when a background change is waiting, in which case it
     * clears that flag. Finally it reposts itself after App.frameInterval milliseconds, or after
     * 60 ms when that is zero.
     */
    public void scheduleRender() {
        handler.removeCallbacks(renderTask);
        if (App.renderer.refreshTime()) {
            requestRender();
        } else if (App.backgroundChanged) {
            App.backgroundChanged = false;
            requestRender();
        }
        if (App.frameInterval != 0) {
            handler.postDelayed(renderTask, App.frameInterval);
        } else
            handler.postDelayed(renderTask, 60);
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // re-schedule repaint
            if (!isInEditMode()) {

                scheduleRender();
            }

        } else {//GONE, INVISIBLE
            // Cancel any scheduled repaint, saves some CPU
            handler.removeCallbacks(renderTask);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The textures now loaded belong to this surface: the wallpaper's next frame loads its own.
        App.restartPending = true;
        stopRendering();
    }

    public void stopRendering() {
        handler.removeCallbacks(renderTask);
    }

    private boolean isGles2Supported() {

        // Builds whose fingerprint starts with generic skip the device query and count as
        // supported.
        if (Build.FINGERPRINT.startsWith("generic")) {
            return true;
        }

        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        int reqGlEsVers = info.reqGlEsVersion;


        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is ES 2.0 and
        // 0x30000 (3.0) also passes.
        if (reqGlEsVers >= 0x20000) {
            return true;
        } else {
            return false;
        }
    }

    private void setupGl(Context context) {
        this.context = context;

        if (isInEditMode())
            return;

        // Without ES 2 the view gets no renderer and glEnabled stays false.
        if (isGles2Supported() == false) {
            return;
        }

        glEnabled = true;

        // GLSurfaceView needs the client version and config chooser before setRenderer; the
        // chooser asks for 8-bit RGBA, a 16-bit depth buffer and a 1-bit stencil.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 1);

        OpenGLES2WallpaperService.ClockEngine engine = OpenGLES2WallpaperService.instance == null ? null : OpenGLES2WallpaperService.instance.getEngine();

        if (engine != null && engine.renderer != null)
            setRenderer(engine.renderer);
        else
            setRenderer(App.getInstance() != null ? App.getInstance() : App.create(context.getApplicationContext()));
        // This surface's textures are new: its first frame loads pack and background.
        App.restartPending = true;


        // Set after setRenderer, which creates the GL thread this mode goes to; frames then come
        // only from requestRender in scheduleRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
