/*
 * Describes one attribute or uniform of a GL program by name and declared GLSL type, and caches
 * its location. init parses the type string, and each setter checks that type before calling
 * glUniform; on a mismatch it logs an error and uploads nothing. The location is looked up at
 * construction and again whenever updateLocation is called.
 */
package unnamed;

import android.opengl.GLES20;

public class ShaderVariable
{
    private static Logger LOG = Logger.forPackage( "GLEffectElement" );

    private String name;
    private int location = -1;
    private int programId = -1;
    private int elementType = ElementType.UNIFORM;
    private int dataType = GLDataType.UNKNOWN;

    public ShaderVariable( int programId, int elementType, String dataType, String name )
    {
        init( programId, elementType, dataType, name );
    }

    /**
     * The query needs a linked program. GL returns -1 for a name that is not an active variable,
     * and GL ignores glUniform calls with location -1.
     */
    public int updateLocation()
    {
        if ( ElementType.ATTRIBUTE == elementType )
        {
            location = GLES20.glGetAttribLocation( programId, name );
        } else
        {
            location = GLES20.glGetUniformLocation( programId, name );
        }

        return location;
    }

    public int updateLocation( int programId )
    {
        this.programId = programId;
        return updateLocation();
    }

    protected void init( int programId, int elementType, String dataType, String name )
    {
        // parseDataType also stores the result in the dataType field, so this call is what sets
        // the type. An unknown type is logged, but the variable is still built, and all its
        // setters will then log errors.
        if ( GLDataType.UNKNOWN == parseDataType( dataType ) )
        {
            LOG.showErrorIf( "Unknown data type '" + dataType + "'", true );
        }

        this.programId = programId;
        this.name = name;
        this.elementType = elementType;

        updateLocation();
    }

    public final int getLocation()
    {
        return location;
    }

    /**
     * Only exact GLSL spellings match; for example "vec4" gives VEC4, while "Vec4" or "ivec2" give
     * UNKNOWN. A null string throws NullPointerException from the switch.
     */
    public final int parseDataType( String dataTypeStr )
    {
        switch ( dataTypeStr )
        {
            case "float":
                dataType = GLDataType.FLOAT;
                break;
            case "vec2":
                dataType = GLDataType.VEC2;
                break;
            case "vec3":
                dataType = GLDataType.VEC3;
                break;
            case "vec4":
                dataType = GLDataType.VEC4;
                break;
            case "mat3":
                dataType = GLDataType.MAT3;
                break;
            case "mat4":
                dataType = GLDataType.MAT4;
                break;
            case "int":
                dataType = GLDataType.INT;
                break;
            case "sampler2D":
                dataType = GLDataType.SAMPLER2D;
                break;
            default:
                dataType = GLDataType.UNKNOWN;
                break;
        }

        return dataType;
    }

    public void setFloat( float value )
    {
        if ( GLDataType.FLOAT == dataType )
        {
            GLES20.glUniform1f( location, value );
        } else
        {
            LOG.showErrorIf( "set(): element " + name + " is not of 'float' type", true );
        }
    }

    public void setInt( int value )
    {
        // A sampler2D uniform takes the texture unit index as an int, so TEXTURE_UNIT_1 passes 1.
        if ( GLDataType.INT == dataType || GLDataType.SAMPLER2D == dataType )
        {
            GLES20.glUniform1i( location, value );
        } else
        {
            LOG.showErrorIf( "set(): element " + name + " is not of 'int' type", true );
        }
    }

    public void setVec2( float x, float y )
    {
        if ( GLDataType.VEC2 == dataType )
        {
            GLES20.glUniform2f( location, x, y );
        } else
        {
            LOG.showErrorIf( "set(): element " + name + " is not of 'vec2' type", true );
        }
    }

    public void setVec4( Color c )
    {
        if ( GLDataType.VEC4 == dataType )
        {
            // The color's components are sent in r, g, b, a order.
            GLES20.glUniform4f( location, c.getR(), c.getG(), c.getB(), c.getA() );
        } else
        {
            LOG.showErrorIf( "set(): element " + name + " is not of 'vec4' type", true );
        }
    }

    public void setMat4( Matrix4 m )
    {
        if ( GLDataType.MAT4 == dataType )
        {
            // OpenGL ES 2.0 requires transpose to be false, so the values must already be in
            // column-major order.
            GLES20.glUniformMatrix4fv( location, 1, false, m.getValues(), 0 );
        } else
        {
            LOG.showErrorIf( "set(): element " + name + " is not of 'mat4' type", true );
        }
    }
}
