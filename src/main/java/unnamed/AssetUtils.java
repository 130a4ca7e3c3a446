package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils
{
    /**
     * True when the asset at path can be opened from manager.
     */
    public static boolean exists( AssetManager manager, String path )
    {
        try
        {
            InputStream in = manager.open( path );
            in.close();
            return true;
        } catch ( IOException e )
        {
            return false;
        }
    }
}
