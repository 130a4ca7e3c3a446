/*
 * Wraps a FloatMatrix4 used for projection and model-view-projection matrices.
 */
package unnamed;

public class Matrix4 extends MatrixBase
{
    protected FloatMatrix4 matrix;

    public Matrix4()
    {
        super();
        matrix = new FloatMatrix4();
    }

    public final float[] getValues()
    {
        return matrix.getValues();
    }

    /**
     * Returns a new matrix holding this times other and leaves this matrix unchanged.
     */
    public Matrix4 multiply( Matrix4 other )
    {
        Matrix4 m = new Matrix4();

        m.matrix.copyFrom( matrix );
        m.matrix.multiply( other.matrix );

        return m;
    }

    /**
     * Changes this matrix in place and returns it, so calls can be chained.
     */
    public Matrix4 setOrtho( float left, float right, float bottom, float top, float nearZ, float farZ )
    {
        matrix.setOrtho( left, right, bottom, top, nearZ, farZ );
        
        return this;
    }
}
