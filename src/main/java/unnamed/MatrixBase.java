/*
 * Empty common supertype of Matrix3 and Matrix4 that can only be constructed from inside the
 * package.
 */
package unnamed;

public abstract class MatrixBase
{
    MatrixBase()
    {
    }
}
