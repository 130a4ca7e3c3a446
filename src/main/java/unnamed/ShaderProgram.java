/*
 * Holds a GL program id together with the attribute and uniform variables registered on it, each
 * keyed by the location GL reported when it was added. compile builds the program from shader file
 * paths and compileStrict from source strings, both through ShaderUtil. Variables should be added
 * after compiling, because each one queries its location from the program id current at that
 * moment.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.SparseArray;

public class ShaderProgram
{
    public static int TEXTURE_UNIT_0 = 0;
    public static int TEXTURE_UNIT_1 = 1;
    public static int TEXTURE_UNIT_2 = 2;

    private int programId = -1;
    private SparseArray<ShaderVariable> attributes;
    private SparseArray<ShaderVariable> uniforms;

    public ShaderProgram( int programId )
    {
        this.programId = programId;

        attributes = new SparseArray<ShaderVariable>();
        uniforms = new SparseArray<ShaderVariable>();
    }

    public void compile( String vertexShaderPath, String fragmentShaderPath )
    {
        programId = ShaderUtil.createProgram( vertexShaderPath, fragmentShaderPath, false );
    }

    public void compileStrict( String vertexShaderSource, String fragmentShaderSource )
    {
        programId = ShaderUtil.createProgram( vertexShaderSource, fragmentShaderSource, true );
    }

    public void use()
    {
        // This program must be in use before any ShaderVariable setter, since glUniform calls act
        // on the current program.
        GLES20.glUseProgram( programId );
    }

    @Override
    protected void finalize()
    {
        // Only the Java-side maps are emptied; the GL program is not deleted here.
        clear();
    }

    public void clear()
    {
        attributes.clear();
        uniforms.clear();
    }

    /**
     * Re-queries every location in the current program, for example after the program has been
     * recompiled. The map keys stay at the old locations.
     */
    public void refreshLocations()
    {
        int size = attributes.size();
        for ( int i = 0; i < size; i++ )
        {
            attributes.valueAt( i ).updateLocation( programId );
        }

        size = uniforms.size();
        for ( int i = 0; i < size; i++ )
        {
            uniforms.valueAt( i ).updateLocation( programId );
        }
    }

    public ShaderVariable getUniform( int location )
    {
        // The lookup is by location, not by name. A variable that was not found is stored under
        // -1, and a second such variable replaces it.
        return uniforms.get( location );
    }

    public int addAttribute( String dataType, String name )
    {
        ShaderVariable variable = new ShaderVariable( programId, ElementType.ATTRIBUTE, dataType, name );
        attributes.put( variable.getLocation(), variable );

        // Returns -1 if the name is not an active attribute of the program.
        return variable.getLocation();
    }

    public int addUniform( String dataType, String name )
    {
        ShaderVariable variable = new ShaderVariable( programId, ElementType.UNIFORM, dataType, name );
        uniforms.put( variable.getLocation(), variable );

        return variable.getLocation();
    }
}
