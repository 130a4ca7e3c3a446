package unnamed;

import android.opengl.Matrix;

/**
 * A 4x4 float matrix in OpenGL's column-major order (element (row, col) is values[col*4 + row]),
 * so getValues goes to glUniformMatrix4fv as it is. A new matrix is the identity.
 */
public class FloatMatrix4
{
    private final float[] values = new float[ 16 ];
    private final float[] product = new float[ 16 ];

    public FloatMatrix4()
    {
        Matrix.setIdentityM( values, 0 );
    }

    public void set( int row, int col, float value )
    {
        values[ col*4 + row ] = value;
    }

    public float[] getValues()
    {
        return values;
    }

    public void copyFrom( FloatMatrix4 other )
    {
        System.arraycopy( other.values, 0, values, 0, 16 );
    }

    /**
     * This = this * other.
     */
    public void multiply( FloatMatrix4 other )
    {
        Matrix.multiplyMM( product, 0, values, 0, other.values, 0 );
        System.arraycopy( product, 0, values, 0, 16 );
    }

    /**
     * Orthographic projection with depth growing into the screen: z from nearZ to farZ maps to -1
     * to 1. The quads stand at depths 1 (second hand) to 10 (background) before a camera with near
     * 1 and far 100, and the model matrix keeps z as it is (Transform2D.duplicate resets the
     * rotation), so the planes are passed to orthoM negated.
     */
    public void setOrtho( float left, float right, float bottom, float top, float nearZ, float farZ )
    {
        Matrix.orthoM( values, 0, left, right, bottom, top, -nearZ, -farZ );
    }
}
