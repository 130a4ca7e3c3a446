/*
 * Holds the geometry of a textured square for OpenGL ES 2.0 and draws it as a four-vertex triangle
 * fan. The positions and texCoords arrays keep the source values, while the native-order direct
 * buffers hold the transformed copies that GL reads. updateVertices, setTexScale,
 * setTexScaleSparse and setTexFrame rebuild their buffer from the source arrays, but setTexOffset
 * adds to whatever the buffer holds. Before draw, a caller sets both attribute locations, enables
 * the arrays and sets the pointers; prepareDraw is an empty hook for subclasses.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Quad
{
    // Drawing parameters.
    int stride = 0;        // in bytes
    /**
     * In a triangle fan, four vertices form the triangles 0-1-2 and 0-2-3.
     */
    int vertexCount = 4;
    public float scale = 1.0f;

    // Vertex manipulation params
    private float depth = 10.0f;
    /**
     * These multipliers are applied by updateVertices; the source square spans -1..1, so a scaleX
     * of 2 makes it 4 units wide.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float texScaleX = 1.0f;
    private float texScaleY = 1.0f;
    private float texOffsetX = 0.0f;
    private float texOffsetY = 0.0f;

    // Shader attributes
    protected int positionLocation = -1;
    protected int texCoordLocation = -1;
    protected int colorLocation = -1;
    protected int mvpLocation = -1;
    protected int samplerLocation = -1;
    protected int alphaLocation = -1;

    public float originX = 0.0f;
    public float rotation = 0.0f;
    protected float offsetX = 0.0f;
    protected float offsetY = 0.0f;
    protected float anchorX = 0.0f;
    protected float anchorY = 0.0f;

    // Geometric buffers
    float positions[] = {
            -1.0f,  1.0f, 10.0f,
            -1.0f, -1.0f, 10.0f,
             1.0f, -1.0f, 10.0f,
             1.0f,  1.0f, 10.0f    };
    private short[] indices = {
            0, 1, 2, 0, 2, 3
    };
    /**
     * Corners run top-left, bottom-left, bottom-right, top-right to match positions, with v equal
     * to 0 on the top edge.
     */
    float[] texCoords = {
            0.0f, 0.0f,
            0.0f, 1.0f,		// x,y
            1.0f, 1.0f,		// x,y
            1.0f, 0.0f		// x,y
    };

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    public Quad()
    {
        // Four bytes per float. The byte order must be set before asFloatBuffer, because the float
        // view takes the order in effect at that moment.
        ByteBuffer bb = ByteBuffer.allocateDirect( positions.length*4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(positions);
        ((Buffer) vertexBuffer).position(0);
        setDepth(depth);

        ByteBuffer tb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);
    }

    public void setDepth( float d )
    {
        depth = d;
        // A stride of 3 visits the z slot of each vertex: 2, 5, 8 and 11.
        for ( int pointer = 2; pointer < 12; pointer += 3 )
        {
            vertexBuffer.put( pointer, depth );
        }
    }

    /**
     * Only x and y are rewritten, so the depth set by setDepth is kept.
     */
    public void updateVertices()
    {
        int pointer;
        // Each vertex is scaled, then offset, then rotated about the origin by rotation radians,
        // so the offset is rotated too. For example, a rotation of pi/2 maps (1,0) to (0,1).
        if( 0.0f != rotation )
        {
            for ( pointer = 0; pointer < 12; pointer += 3 )
            {
                float x = offsetX + positions[ pointer ]*scaleX;
                float y = offsetY + positions[ pointer+1 ]*scaleY;
                vertexBuffer.put( pointer, (float)( Math.cos( rotation )*x - Math.sin( rotation )*y ) );
                vertexBuffer.put( pointer+1, (float)( Math.sin( rotation )*x + Math.cos( rotation )*y ) );
            }
        } else
        {
            for ( pointer = 0; pointer < 12; pointer += 3 )
            {
                vertexBuffer.put( pointer, offsetX + positions[ pointer ]*scaleX );
            }

            for ( pointer = 1; pointer < 12; pointer += 3 )
            {
                vertexBuffer.put( pointer, offsetY + positions[ pointer ]*scaleY );
            }
        }
    }

    /**
     * Only stores the values; they reach the buffer on the next updateVertices call.
     */
    public void setScale( float x, float y )
    {
        scaleX = x;
        scaleY = y;
    }

    public void setScaleAndUpdate( float x, float y )
    {
        scaleX = x;
        scaleY = y;

        updateVertices();
    }

    /**
     * Like setScale, the new offset takes effect on the next updateVertices call.
     */
    public void setOffset( float x, float y )
    {
        offsetX = x;
        offsetY = y;
    }

    public void setAnchor( float x, float y )
    {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Scales only the four entries whose source value is 1: v of corner 1, u and v of corner 2,
     * and u of corner 3. It matches setTexScale only while the other buffer entries still hold
     * zero.
     */
    public void setTexScaleSparse( float x, float y )
    {
        texScaleX = x;
        texScaleY = y;

        texCoordBuffer.put( 4, texCoords[4] * texScaleX );
        texCoordBuffer.put( 6, texCoords[6] * texScaleX );
        texCoordBuffer.put( 3, texCoords[3] * texScaleY );
        texCoordBuffer.put( 5, texCoords[5] * texScaleY );
    }

    public void setTexScale( float x, float y )
    {
        texScaleX = x;
        texScaleY = y;

        for ( int s = 0; s < 8; s += 2 )
        {
            texCoordBuffer.put( s, texCoords[ s ] * texScaleX );
        }

        for ( int s = 1; s < 8; s += 2 )
        {
            texCoordBuffer.put( s, texCoords[ s ] * texScaleY );
        }
    }

    /**
     * Because this adds to the current buffer, repeated calls accumulate; for example, two calls
     * with 0.1 shift u by 0.2. A later setTexScale, setTexScaleSparse or setTexFrame drops the
     * offset.
     */
    public void setTexOffset( float deltaU, float deltaV )
    {
        texOffsetX = deltaU;
        texOffsetY = deltaV;

        for ( int s = 0; s < 8; s += 2 )
        {
            texCoordBuffer.put( s, texCoordBuffer.get(s) + texOffsetX );
        }

        for ( int s = 1; s < 8; s += 2 )
        {
            texCoordBuffer.put( s, texCoordBuffer.get(s) + texOffsetY );
        }
    }

    // Rotates the texture coordinates by n corners.
    public void setTexFrame( int n )
    {
        // The added 8 keeps the index non-negative for n down to -4, and lower n throws
        // ArrayIndexOutOfBoundsException. With n=1, corner 0 takes corner 1's UV (0,1).
        int offset = 8 + n*2;

        for ( int s = 0; s < 8; s += 2 )
        {
            texCoordBuffer.put( s, texCoords[(s + offset) % 8] * texScaleX );
        }

        for ( int s = 1; s < 8; s += 2 )
        {
            texCoordBuffer.put( s, texCoords[(s + offset) % 8] * texScaleY );
        }
    }

    public void setPositionLocation( int location )
    {
        positionLocation = location;
    }

    public void setTexCoordLocation( int location )
    {
        texCoordLocation = location;
    }

    /**
     * With a location still at -1, GL reports GL_INVALID_VALUE.
     */
    public void enableAttribArrays()
    {
        GLES20.glEnableVertexAttribArray( positionLocation );
        GLES20.glEnableVertexAttribArray( texCoordLocation );
    }

    /**
     * Client-side buffers are read from their current position, which the constructor left at 0
     * and the absolute put calls do not move. A stride of 0 means tightly packed.
     */
    public void setAttribPointers()
    {
        GLES20.glVertexAttribPointer( positionLocation, 3, GLES20.GL_FLOAT, false, stride, vertexBuffer );
        GLES20.glVertexAttribPointer( texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer );
    }

    /**
     * Binds no program and sets no pointers itself, so the caller or prepareDraw must have done
     * that.
     */
    public void draw( DrawContext context )
    {
        prepareDraw( context );

        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_FAN, 0, vertexCount );
    }

    public void prepareDraw( DrawContext context )
    {

    }

    public void reset()
    {

    }

}
