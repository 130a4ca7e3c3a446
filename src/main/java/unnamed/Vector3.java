/*
 * Three-component float vector whose no-argument constructor sets every component to zero.
 */
package unnamed;

public class Vector3 extends TupleBase<Float>
{
    public Vector3()
    {
        values = new Float[ 3 ];
        values[ 0 ] = 0f;
        values[ 1 ] = 0f;
        values[ 2 ] = 0f;
    }
    
    public Vector3( Float x, Float y, Float z )
    {
        values = new Float[ 3 ];
        values[ 0 ] = x;
        values[ 1 ] = y;
        values[ 2 ] = z;
    }
    
    /**
     * Returns a new vector and leaves this one unchanged. Null components throw
     * NullPointerException when they are unboxed.
     */
    public Vector3 negate()
    {
        Vector3 negated = new Vector3();
        
        negated.values[ 0 ] = -values[ 0 ];
        negated.values[ 1 ] = -values[ 1 ];
        negated.values[ 2 ] = -values[ 2 ];
        
        return negated;
    }
}
