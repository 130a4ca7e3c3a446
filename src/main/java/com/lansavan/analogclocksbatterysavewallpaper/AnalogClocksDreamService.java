/*
 * Shows the OpenGL clock layout as a non-interactive fullscreen daydream, resuming the surface
 * view when the dream window is attached and pausing it when that window is detached.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.service.dreams.DreamService;

public class AnalogClocksDreamService extends DreamService {

    public LansaVanGLSurfaceView glSurfaceView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        setInteractive(false);
        setFullscreen(true);

        setContentView(R.layout.opengl_layout);

        glSurfaceView = findViewById(R.id.glSurfaceView);
        glSurfaceView.onResume();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        glSurfaceView.onPause();
    }
}
