/*
 * Clamped linear interpolation for Float, Vector2 and Vector3, used by KeyframeTrack. A t outside
 * 0..1 returns an endpoint, and each vector overload builds a new result without changing a or b.
 */
package unnamed;

public class MathUtil
{
    public static float HALF_PI = 1.5707963267948966192313216916398f;
    public static float PI = 3.1415926535897932384626433832795f;

    public static Float lerp( Float a, Float b, float t )
    {
        if ( t > 1.0f )
        {
            t = 1.0f;
        } else if ( t < 0.0f)
        {
            t = 0.0f;
        }

        // For example, a=2, b=6 and t=0.25 give 2+0.25*4 = 3. A null a or b throws
        // NullPointerException on unboxing.
        return a + t*( b - a );
    }

    public static Vector2 lerp( Vector2 a, Vector2 b, float t )
    {
        if ( t > 1.0f )
        {
            t = 1.0f;
        } else if ( t < 0.0f)
        {
            t = 0.0f;
        }

        return new Vector2(
                a.getX() + ( b.getX() - a.getX() )*t,
                a.getY() + ( b.getY() - a.getY() )*t
        );
    }

    public static Vector3 lerp( Vector3 a, Vector3 b, float t )
    {
        if ( t > 1.0f )
        {
            t = 1.0f;
        } else if ( t < 0.0f)
        {
            t = 0.0f;
        }

        return new Vector3(
                a.getX() + ( b.getX() - a.getX() )*t,
                a.getY() + ( b.getY() - a.getY() )*t,
                a.getZ() + ( b.getZ() - a.getZ() )*t
        );
    }
}
