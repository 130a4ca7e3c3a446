package unnamed;

import android.content.Context;
import android.preference.PreferenceActivity;

public class AdGate {
    /**
     * Pixel sizes of the hands in their texture. The sprites divide the widths, and the minute and
     * second offsets, by 1024 for their texture scale and offset; the hour offset is used as it is.
     */
    public static int secondHandOffset = 280;
    public static int secondHandWidth = 140;
    public static int minuteHandOffset = 140;
    public static int minuteHandWidth = 140;
    public static int hourHandOffset = 0;
    public static int hourHandWidth = 140;

    /**
     * Only sets PackManager.showOverlay; context is not used.
     */
    public static void markReady(Context context) {
        PackManager.showOverlay = true;
    }

    public static void setupPreferences(PreferenceActivity act) {
        
    }
    public static boolean isLocked() {
    	return false;
    }
}
