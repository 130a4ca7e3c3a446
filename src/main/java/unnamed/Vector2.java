/*
 * Two-component float vector; the no-argument constructor leaves both components null.
 */
package unnamed;

public class Vector2 extends TupleBase<Float>
{
    public Vector2()
    {
        values = new Float[ 2 ];
    }

    public Vector2( Float x, Float y )
    {
        values = new Float[ 2 ];
        values[ 0 ] = x;
        values[ 1 ] = y;
    }
}
