/*
 * Wraps a FloatMatrix3 with element access, copying, vector transformation and widening to a 4x4
 * matrix.
 */
package unnamed;

public class Matrix3 extends MatrixBase
{
    protected FloatMatrix3 matrix;

    public Matrix3()
    {
        super();
        matrix = new FloatMatrix3();
    }


    public void setElement( int row, int col, float value )
    {
        matrix.set( row, col, value );
    }

    public Matrix3 copyFrom( Matrix3 other )
    {
        matrix.copyFrom( other.matrix );

        return this;
    }

    public Vector3 transform( Vector3 v )
    {
        Vector3 r = new Vector3();

        // Values 0..2 are read as the row for x, 3..5 as the row for y and 6..8 as the row for z,
        // so each output component is one row's dot product with v.
        r.setX( matrix.getValues()[ 0 ]*v.values[ 0 ] + matrix.getValues()[ 1 ]*v.values[ 1 ] + matrix.getValues()[ 2 ]*v.values[ 2 ] );
        r.setY( matrix.getValues()[ 3 ]*v.values[ 0 ] + matrix.getValues()[ 4 ]*v.values[ 1 ] + matrix.getValues()[ 5 ]*v.values[ 2 ] );
        r.setZ( matrix.getValues()[ 6 ]*v.values[ 0 ] + matrix.getValues()[ 7 ]*v.values[ 1 ] + matrix.getValues()[ 8 ]*v.values[ 2 ] );

        return r;
    }

    public Matrix3 reset()
    {
        matrix.reset();

        return this;
    }

    /**
     * Only the upper-left 3x3 block is copied; the other elements of the new Matrix4 keep whatever
     * FloatMatrix4 starts with.
     */
    public Matrix4 toMatrix4()
    {
        Matrix4 m = new Matrix4();

        for( int i = 0; i < 3; i++ )
        {
            for ( int j = 0; j < 3; j++ )
            {
                m.matrix.set( i, j, matrix.get( i, j ) );
            }
        }

        return m;
    }
}
