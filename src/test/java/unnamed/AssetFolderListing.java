package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists the files of an asset folder's subfolders as "folder/file"; a device lists the
 * subfolder once, by its name. This test shadow gives the device's answer.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetFolderListing extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
		if (names == null) {
			return null;
		}
		Set<String> entries = new LinkedHashSet<>();
		for (String name : names) {
			entries.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
		}
		return entries.toArray(new String[0]);
	}
}
