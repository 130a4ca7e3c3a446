package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's URI into a file path the wallpaper can read.
 */
public class UriResolver {
	/**
	 * Copies of content: images go here, in the app's own files; each pick replaces the last.
	 */
	public static final String COPY_NAME = "background_image";

	/**
	 * A file: URI gives its path. A content: URI is copied into the app's files, because a
	 * document's provider need not name a file, nor one this app may read; the copy's path is
	 * returned. Null when the URI is null, of another scheme, or cannot be read.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null)
			return null;

		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();

		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			File copy = new File(context.getFilesDir(), COPY_NAME);
			try {
				InputStream in = context.getContentResolver().openInputStream(uri);
				if (in == null)
					return null;
				try {
					OutputStream out = new FileOutputStream(copy);
					try {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) > 0)
							out.write(buffer, 0, count);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				return copy.getAbsolutePath();
			} catch (IOException | SecurityException e) {
				Log.e("UriResolver", "Can't copy " + uri + ": " + e.getMessage());
				return null;
			}
		}
		return null;
	}
}
