package unnamed;

/**
 * A 3x3 float matrix stored row by row: element (row, col) is values[row*3 + col], the order
 * Matrix3.transform reads. A new matrix is the identity.
 */
public class FloatMatrix3
{
    private final float[] values = new float[ 9 ];

    public FloatMatrix3()
    {
        reset();
    }

    public float get( int row, int col )
    {
        return values[ row*3 + col ];
    }

    public void set( int row, int col, float value )
    {
        values[ row*3 + col ] = value;
    }

    public float[] getValues()
    {
        return values;
    }

    public void copyFrom( FloatMatrix3 other )
    {
        System.arraycopy( other.values, 0, values, 0, 9 );
    }

    /**
     * Sets the identity.
     */
    public void reset()
    {
        for ( int i = 0; i < 9; i++ )
        {
            values[ i ] = ( i % 4 == 0 ) ? 1.0f : 0.0f;
        }
    }
}
