/*
 * Turns GLSurfaceView.Renderer callbacks into three abstract hooks. Creation sets the clear color
 * from clearColor and then calls initScene, a size change sets a full-surface viewport and the
 * Camera screen size before resizeScene, and each frame calls drawFrame with a time of 0.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseRenderer implements GLSurfaceView.Renderer {
	public static float[] clearColor = { 0.2f, 0.2f, 0.2f, 1.0f };
	public static Context context;
	
	@Override
	public void onDrawFrame( GL10 gl ) {
		drawFrame( gl, 0 );
	}
	
	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height ) {
		GLES20.glViewport( 0, 0, width, height );
        Camera.setScreenSize( width, height );
		resizeScene( gl, width, height );
	}
	
	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
		GLES20.glClearColor( clearColor[ 0 ], clearColor[ 1 ], clearColor[ 2 ], clearColor[ 3 ] );
		initScene( gl );
	}
	
	abstract void initScene( GL10 gl );
	
	abstract void drawFrame( GL10 gl, int currentTimeNano );
	
	abstract void resizeScene( GL10 gl, int width, int height );
}
