package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compiles and links GLSL programs. A failed compile or link is logged and the program id is
 * still returned, so the renderer goes on (a program that did not link draws nothing).
 */
public class ShaderUtil
{
    private static final String TAG = "ShaderUtil";
    private static Context context;

    public static void init( Context ctx )
    {
        context = ctx;
    }

    /**
     * With fromSource true, vertex and fragment are GLSL texts; otherwise they are asset paths
     * whose texts are read first. Returns the program id, or 0 when an asset can't be read.
     */
    public static int createProgram( String vertex, String fragment, boolean fromSource )
    {
        if ( !fromSource )
        {
            String vertexPath = vertex;
            String fragmentPath = fragment;
            vertex = readAsset( vertexPath );
            fragment = readAsset( fragmentPath );
            if ( vertex == null || fragment == null )
            {
                Log.e( TAG, "Can't read shader assets " + vertexPath + ", " + fragmentPath );
                return 0;
            }
        }

        int vertexShader = compileShader( GLES20.GL_VERTEX_SHADER, vertex );
        int fragmentShader = compileShader( GLES20.GL_FRAGMENT_SHADER, fragment );

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader( program, vertexShader );
        GLES20.glAttachShader( program, fragmentShader );
        GLES20.glLinkProgram( program );

        int[] status = new int[ 1 ];
        GLES20.glGetProgramiv( program, GLES20.GL_LINK_STATUS, status, 0 );
        if ( status[ 0 ] != GLES20.GL_TRUE )
        {
            Log.e( TAG, "Program " + program + " link failed: " + GLES20.glGetProgramInfoLog( program ) );
        }

        // The linked program keeps them; they go when it is deleted.
        GLES20.glDeleteShader( vertexShader );
        GLES20.glDeleteShader( fragmentShader );

        return program;
    }

    private static int compileShader( int type, String source )
    {
        int shader = GLES20.glCreateShader( type );
        GLES20.glShaderSource( shader, source );
        GLES20.glCompileShader( shader );

        int[] status = new int[ 1 ];
        GLES20.glGetShaderiv( shader, GLES20.GL_COMPILE_STATUS, status, 0 );
        if ( status[ 0 ] != GLES20.GL_TRUE )
        {
            Log.e( TAG, ( type == GLES20.GL_VERTEX_SHADER ? "Vertex" : "Fragment" ) + " shader compile failed: "
                    + GLES20.glGetShaderInfoLog( shader ) );
        }

        return shader;
    }

    private static String readAsset( String path )
    {
        try
        {
            InputStream in = context.getAssets().open( path );
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[ 4096 ];
                int count;
                while ( ( count = in.read( buffer ) ) > 0 )
                {
                    out.write( buffer, 0, count );
                }
                return out.toString( "UTF-8" );
            } finally
            {
                in.close();
            }
        } catch ( IOException e )
        {
            return null;
        }
    }
}
