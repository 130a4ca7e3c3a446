package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * A texture: a Bitmap decoded from an asset, a file or a resource and uploaded to GL. The bitmap
 * is kept, so the texture can be uploaded again after the GL context is lost. Loads and binds run
 * on the GL thread; reloadTexture only marks the texture, so it may be called from any thread.
 */
public class Model
{
    private static final String TAG = "Model";

    /** Width / height of the image loaded last (before any EXIF turn). */
    public static float aspectRatio = 1.0f;

    /** The decoded image, null until one loads. */
    public Bitmap texture = null;
    /** Asset or file path of the image, null until one loads. */
    public String source = null;
    /** Quarter turns clockwise that show the image upright, from a file's EXIF orientation. */
    public int rotation = 0;
    /** When set, the next bind uploads the kept bitmap again under a new texture id. */
    public boolean needsReload = false;
    /** When cleared, bind binds no texture (texture 0). */
    public boolean enabled = true;

    private int textureId = -1;
    private boolean mipmap = false;

    /**
     * Decodes an asset. scale 0.25 samples every fourth pixel (0 or 1 keeps the full size); alpha
     * keeps a 32-bit ARGB bitmap, otherwise RGB 565. options may be null.
     */
    public static Bitmap loadBitmap( Context ctx, String assetPath, float scale, boolean alpha, BitmapFactory.Options options )
    {
        return decodeAsset( ctx.getAssets(), assetPath, scale, alpha, options );
    }

    /**
     * Loads an asset of manager and uploads it. mipmap also builds mipmaps (power-of-two images
     * only in GLES 2).
     */
    public void load( AssetManager manager, String path, float scale, boolean mipmap, boolean alpha )
    {
        Bitmap bitmap = decodeAsset( manager, path, scale, alpha, null );
        if ( bitmap != null )
        {
            setImage( bitmap, path, 0, mipmap );
        }
    }

    public void loadAsset( Context ctx, String path, float scale, boolean mipmap, boolean alpha )
    {
        load( ctx.getAssets(), path, scale, mipmap, alpha );
    }

    /**
     * Loads an image file and takes its turn from the EXIF orientation into rotation.
     */
    public void loadTexture( String path, float scale, boolean mipmap )
    {
        Bitmap bitmap = BitmapFactory.decodeFile( path, options( scale, false, null ) );
        if ( bitmap == null )
        {
            Log.e( TAG, "Can't decode image file " + path );
            return;
        }
        setImage( bitmap, path, readRotation( path ), mipmap );
    }

    /**
     * Loads a drawable resource at its own pixel size.
     */
    public void loadTexture( Context ctx, int resId )
    {
        Bitmap bitmap = BitmapFactory.decodeResource( ctx.getResources(), resId, options( 0.0f, true, null ) );
        if ( bitmap == null )
        {
            Log.e( TAG, "Can't decode resource " + resId );
            return;
        }
        setImage( bitmap, String.valueOf( resId ), 0, false );
    }

    /**
     * Binds the texture to the unit and points the sampler uniform at location to that unit.
     */
    public void bind( int location, int unit )
    {
        if ( needsReload && texture != null )
        {
            upload();
        }
        bindTexture( enabled && textureId >= 0 ? textureId : 0, unit );
        GLES20.glUniform1i( location, unit );
    }

    public void bindTexture( int handle, int unit )
    {
        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 + unit );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, handle );
    }

    /** The GL texture id, below 0 when none is held. */
    public int getTextureId()
    {
        return textureId;
    }

    /**
     * Forgets the GL texture (its context is going away) and marks the kept bitmap for upload at
     * the next bind; a load in between replaces it. Makes no GL call.
     */
    public void reloadTexture()
    {
        textureId = -1;
        needsReload = true;
    }

    /**
     * Shows or hides the texture (see enabled); reload marks it for upload at the next bind.
     */
    public void setVisible( Boolean visible, boolean reload )
    {
        enabled = visible;
        needsReload = reload;
    }

    /**
     * Sets the reload mark; recycle frees the kept bitmap (the uploaded texture stays).
     */
    public void setFlag( boolean reload, boolean recycle )
    {
        needsReload = reload;
        if ( recycle && texture != null )
        {
            texture.recycle();
            texture = null;
        }
    }

    private void setImage( Bitmap bitmap, String path, int turns, boolean mipmap )
    {
        if ( texture != null && texture != bitmap )
        {
            texture.recycle();
        }
        texture = bitmap;
        source = path;
        rotation = turns;
        this.mipmap = mipmap;
        enabled = true;
        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

        upload();
    }

    /**
     * Uploads the kept bitmap under a new texture id, deleting the one held before.
     */
    private void upload()
    {
        int[] ids = new int[ 1 ];
        if ( textureId >= 0 )
        {
            ids[ 0 ] = textureId;
            GLES20.glDeleteTextures( 1, ids, 0 );
        }

        GLES20.glGenTextures( 1, ids, 0 );
        textureId = ids[ 0 ];

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, texture, 0 );
        if ( mipmap )
        {
            GLES20.glGenerateMipmap( GLES20.GL_TEXTURE_2D );
        }

        needsReload = false;
    }

    private static Bitmap decodeAsset( AssetManager manager, String path, float scale, boolean alpha, BitmapFactory.Options options )
    {
        try
        {
            InputStream in = manager.open( path );
            try
            {
                Bitmap bitmap = BitmapFactory.decodeStream( in, null, options( scale, alpha, options ) );
                if ( bitmap == null )
                {
                    Log.e( TAG, "Can't decode asset " + path );
                }
                return bitmap;
            } finally
            {
                in.close();
            }
        } catch ( IOException e )
        {
            Log.e( TAG, "Can't open asset " + path + ": " + e.getMessage() );
            return null;
        }
    }

    private static BitmapFactory.Options options( float scale, boolean alpha, BitmapFactory.Options options )
    {
        if ( options == null )
        {
            options = new BitmapFactory.Options();
        }
        options.inPreferredConfig = alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        options.inScaled = false;
        if ( scale > 0.0f && scale < 1.0f )
        {
            // The decoder rounds the sample size down to a power of two.
            options.inSampleSize = (int) ( 1.0f / scale );
        }
        return options;
    }

    /**
     * Quarter turns clockwise from the file's EXIF orientation; 0 without one.
     */
    private static int readRotation( String path )
    {
        try
        {
            ExifInterface exif = new ExifInterface( path );
            switch ( exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL ) )
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 1;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 2;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 3;
                default:
                    return 0;
            }
        } catch ( IOException e )
        {
            return 0;
        }
    }
}
