/*
 * A rotation matrix plus a translation vector; cameras extend it and DrawContext duplicates it to
 * build model matrices.
 */
package unnamed;

public class Transform2D
{
    protected Matrix3 rotation;
    protected Vector3 translation;

    public Transform2D()
    {
        rotation = new Matrix3();
        translation = new Vector3();
    }

    public Matrix3 getRotation() {
        return rotation;
    }

    public Vector3 getTranslation()
    {
        return translation;
    }

    public void setTranslation( Vector3 translation )
    {
        this.translation = translation;
    }

    public Transform2D copyFrom( Transform2D other )
    {
        // The translation object is shared with other rather than copied, while the rotation
        // values are copied into this instance's own matrix.
        translation = other.translation;
        rotation.copyFrom( other.getRotation() );

        return this;
    }

    public Transform2D duplicate()
    {
        // The copy gets its own matrix, so resetting its rotation below leaves this transform's
        // rotation untouched.
        Transform2D copy = new Transform2D();

        copy.copyFrom( this );
        // local translation:
        copy.setTranslation( copy.getRotation().reset().transform( copy.getTranslation().negate() ) );
        
        return copy;
    }
}
