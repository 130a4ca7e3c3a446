/*
 * Keeps one screen size for all cameras and builds orthographic projections for a camera that also
 * carries a 2D transform. setScreenSize must run before getAspectProjection, because the static
 * aspect ratios start at zero. Each projection method rewrites the same Matrix4 and returns it, so
 * anyone holding that matrix sees later changes.
 */
package unnamed;

public class Camera extends Transform2D
{
    public static float screenWidth;
    public static float screenHeight;
    private static float aspect;
    private static float inverseAspect;

    private float near = 1.0f;
    private float far = 100.0f;
    private Matrix4 projection = null;

    public Camera()
    {
        projection = new Matrix4();
    }

    public static void setScreenSize( float width, float height )
    {
        screenWidth = width;
        screenHeight = height;
        aspect = screenWidth / screenHeight;
        inverseAspect = screenHeight / screenWidth;
    }

    public Matrix4 getAspectProjection()
    {
        // The shorter screen side always spans -1..1 and the longer side is widened. For example,
        // a 1920x1080 screen gives an aspect of about 1.78, so x spans -1.78..1.78. At 1080x1920,
        // y spans -1.78..1.78 instead.
        if ( screenWidth > screenHeight )
        {
            projection.setOrtho( -aspect, aspect, -1.0f, 1.0f, near, far );
        } else
        {
            projection.setOrtho( -1.0f, 1.0f, -inverseAspect, inverseAspect, near, far );
        }

        return projection;
    }

    public Matrix4 getNormalizedProjection()
    {
        projection.setOrtho( -1.0f, 1.0f, -1.0f, 1.0f, near, far );

        return projection;
    }

    public final Matrix4 getProjection()
    {
        return projection;
    }
}
