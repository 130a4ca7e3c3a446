/*
 * Stores an RGBA color as four floats, normally in 0..1, and converts to and from a packed 32-bit
 * ARGB int. The array keeps R, G, B, A order, although the packed form puts alpha in the top byte.
 */
package unnamed;

public class Color
{
    float[] components = new float[ 4 ];

    public Color()
    {
        components[ 0 ] = 0.0f;
        components[ 1 ] = 0.0f;
        components[ 2 ] = 0.0f;
        components[ 3 ] = 0.0f;
    }

    public Color( float r, float g, float b, float a )
    {
        components[ 0 ] = r;
        components[ 1 ] = g;
        components[ 2 ] = b;
        components[ 3 ] = a;
    }

    public float getR() { return components[ 0 ]; }

    public float getG() { return components[ 1 ]; }

    public float getB() { return components[ 2 ]; }

    public float getA() { return components[ 3 ]; }

    public void setRgba( float r, float g, float b, float a )
    {
        if ( null == components )
        {
            components = new float[ 4 ];
        }

        components[ 0 ] = r;
        components[ 1 ] = g;
        components[ 2 ] = b;
        components[ 3 ] = a;
    }

    /**
     * Blue comes from the lowest byte, then the value is shifted for green and red, and alpha
     * comes from the byte above those. For example, 0xFF336699 gives r=0.2, g=0.4, b=0.6 and a=1.
     */
    public Color setArgb( int value )
    {
        components[ 2 ] = (float) ( value & 0xff ) / 255f;
        value = value >> 8;
        components[ 1 ] = (float) ( value & 0xff ) / 255f;
        value = value >> 8;
        components[ 0 ] = (float) ( value & 0xff ) / 255f;
        components[ 3 ] = (float) ( value >> 8 & 0xff ) / 255f;

        return this;
    }

    /**
     * Each component is scaled by 255, truncated and masked to one byte, so 0.5 becomes 127 and
     * values above 1 wrap instead of clamping.
     */
    public int toArgb()
    {
        int value = (int) ( components[ 2 ] * 255.0f ) & 0xff;
        value += ( (int) ( components[ 1 ] * 255.0f ) & 0xff ) << 8;
        value += ( (int) ( components[ 0 ] * 255.0f ) & 0xff ) << 16;
        value += ( (int) ( components[ 3 ] * 255.0f ) & 0xff ) << 24;

        return value;
    }
}
