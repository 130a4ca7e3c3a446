/*
 * Builds and keeps named shader programs from two sources: in-code source pairs in the static
 * vertexSources and fragmentSources maps, and one program per subfolder of an asset path. The
 * constructor stores the context statically and initialises ShaderUtil, so it must run before
 * loadFromAssets. A name found in both source maps uses the in-code version and its asset folder
 * is skipped. refreshAll re-queries the variable locations of each stored program.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShaderManager
{
    private static Context appContext;

    public static Map<String, String> vertexSources = new HashMap<String, String>();
    public static Map<String, String> fragmentSources = new HashMap<String, String>();

    private Map<String, ShaderProgram> programs;

    public ShaderManager( Context context )
    {
        appContext = context;
        ShaderUtil.init( appContext );

        programs = new HashMap<String, ShaderProgram>();
    }

    public void loadFromAssets( String shadersPath )
    {
        // Get the asset manager.
        AssetManager assetManager = appContext.getAssets();

        // Load shader asset names into a list.
        String[] assetNames = null;
        try
        {
            // If listing fails the error is only printed and assetNames stays null, so the asset loop
            // below throws.
            assetNames = assetManager.list( shadersPath );
        } catch ( IOException e )
        {
            e.printStackTrace();
        }

        // Load shaders from defined strings
        for ( String key : vertexSources.keySet() )
        {
            // A vertex source without a matching fragment source under the same key is skipped.
            if ( fragmentSources.containsKey( key ) )
            {
                // The -1 id is replaced by compileStrict.
                ShaderProgram program = new ShaderProgram( -1 );
                program.compileStrict( vertexSources.get( key ), fragmentSources.get( key ) );
                programs.put( key, program );
            }
        }

        // Load shaders from assets
        for ( String assetName : assetNames )
        {
            // Only the text after the last slash is kept as the key; with no slash, lastIndexOf
            // returns -1 and the whole name is used.
            String key = assetName.substring( assetName.lastIndexOf( '/' ) + 1 );
            if ( !vertexSources.containsKey( key ) || !fragmentSources.containsKey( key ) )
            {
                ShaderProgram program = new ShaderProgram( -1 );
                // For example, shadersPath "shaders" and folder "blur" read
                // shaders/blur/vertex_shader.txt and shaders/blur/fragment_shader.txt.
                program.compile(
                        shadersPath + "/" + assetName + "/vertex_shader.txt",
                        shadersPath + "/" + assetName + "/fragment_shader.txt"
                );

                programs.put( key, program );
            }
        }
    }

    /**
     * Returns null for a name that was never loaded.
     */
    public ShaderProgram getProgram( String name )
    {
        return programs.get( name );
    }

    public void refreshAll()
    {
        for ( Map.Entry<String, ShaderProgram> entry : programs.entrySet() )
        {
            entry.getValue().refreshLocations();
        }
    }
}
