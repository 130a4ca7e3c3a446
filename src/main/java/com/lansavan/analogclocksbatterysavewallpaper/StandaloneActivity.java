/*
 * Runs the OpenGL clock as a fullscreen, title-less activity and keeps the screen awake according
 * to the screen-timeout preference. onResume reads that preference and does one of three things:
 * lets the screen sleep, keeps it on indefinitely, or keeps it on and posts a ScreenFlagClearer on
 * the shared static handler to drop the flag later. onStop cancels that pending clear. Touches and
 * the stop event are also reported to AdManager.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import unnamed.ActivityRegistry;
import unnamed.AdManager;

public class StandaloneActivity extends Activity {

    public LansaVanGLSurfaceView glSurfaceView;

    public int screenTimeout = 0;

    public SharedPreferences preferences;

    /**
     * Created when the class is loaded, so it is bound to that thread's looper and shared by every
     * instance of this activity.
     */
    public static final MainHandler handler = new MainHandler();

    public ScreenFlagClearer clearFlagRunnable;

    public static MainHandler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setContentView(R.layout.opengl_layout);

        ActivityRegistry.register("StandaloneActivity", this);

        glSurfaceView = findViewById(R.id.glSurfaceView);
        clearFlagRunnable = new ScreenFlagClearer(this);
    }

    @Override
    public void onDestroy() {
        glSurfaceView.onPause();
        glSurfaceView = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        glSurfaceView.onResume();
        // The preference holds whole minutes as a string: 0 lets the screen sleep, a negative
        // value keeps it on with no time limit, and "5" keeps it on for 5 * 60000 = 300000 ms.
        this.screenTimeout = Integer.valueOf(preferences.getString(this.getString(R.string.pref_key_screen_timeout), "0"));
        // A pause without a stop leaves an earlier clear pending: the timeout counts from now.
        handler.removeCallbacks(this.clearFlagRunnable);
        if (this.screenTimeout == 0)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (this.screenTimeout > 0)
                handler.postDelayed(this.clearFlagRunnable, this.screenTimeout * 60000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(this.clearFlagRunnable);

        AdManager adManager = AdManager.getInstance();
        if (adManager != null) {
            AdManager.activityStopped = true;
        }

        glSurfaceView.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final AdManager adManager = AdManager.getInstance();
        if (adManager != null) {
            adManager.handleTouch(event);
        }

        return super.onTouchEvent(event);
    }


    public static class MainHandler extends Handler {
        public MainHandler() {
        }
    }

    public static class ScreenFlagClearer implements Runnable {
        /**
         * Held weakly so that a clear still pending on the static handler does not keep a finished
         * activity alive; if the activity has been collected, run does nothing.
         */
        public final WeakReference<Activity> activityRef;

        public ScreenFlagClearer(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Drops any further queued copies of this runnable before clearing the flag.
            getHandler().removeCallbacks(this);
            Activity activity = this.activityRef.get();
            if (activity != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
