package unnamed;

import android.content.Context;
import android.preference.PreferenceActivity;

public class AdGate {
    /**
     * Pixel sizes of the hands in their texture. The sprites divide them by 1024 for their texture
     * offset and scale.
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
