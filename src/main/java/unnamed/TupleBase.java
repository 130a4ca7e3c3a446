/*
 * Generic base for small vectors whose components live in an array that each subclass allocates.
 * getZ and setZ throw ArrayIndexOutOfBoundsException on a two-element array.
 */
package unnamed;

public abstract class TupleBase<Type>
{
    protected Type[] values;

    TupleBase()
    {
    }

    public Type getX() { return values[0]; }
    public Type getY() { return values[1]; }
    public Type getZ() { return values[2]; }

    public void setX( Type value ) { values[0] = value; }
    public void setY( Type value ) { values[1] = value; }
    public void setZ( Type value ) { values[2] = value; }
}
