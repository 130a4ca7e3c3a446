/*
 * Keeps typed settings in one private preferences file through a single string form: each put
 * turns its value into text with String.valueOf and applies it, and each typed getter reads that
 * text back, trims it and parses it. Listeners registered here are told of changes to the same
 * file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the "Settings" shared preferences, which StartActivity and SeekBarPreference
 * also write. Every value is stored as a string and parsed when read; a missing key gives the
 * default.
 */
public class PreferenceStore {
	public static final String NAME = "Settings";

	private final SharedPreferences preferences;

	public PreferenceStore(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public Integer getInt(String key, int defaultValue) {
		String value = preferences.getString(key, null);
		// Text that is not a whole number, such as "abc", throws NumberFormatException instead of
		// giving the default.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public Byte getByte(String key, byte defaultValue) {
		String value = preferences.getString(key, null);
		// Only -128 to 127 parse; "200" throws.
		return value == null ? defaultValue : Byte.parseByte(value.trim());
	}

	public float getFloat(String key, float defaultValue) {
		String value = preferences.getString(key, null);
		return value == null ? defaultValue : Float.parseFloat(value.trim());
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = preferences.getString(key, null);
		// Any text but "true", in any case, reads as false rather than the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public void put(String key, Object value) {
		putString(key, String.valueOf(value));
	}

	public void putString(String key, String value) {
		// apply updates the in-memory map at once and writes the file in the background.
		preferences.edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		putString(key, String.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		putString(key, String.valueOf(value));
	}

	public void setFloat(String key, float value) {
		putString(key, String.valueOf(value));
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
