package unnamed;

import android.content.Context;
import android.preference.PreferenceActivity;

public class AdGate {
    /**
     * Pixel sizes. SecondHandSprite divides largeSize and smallSize by 1024 for its texture offset
     * and scale.
     */
    public static int largeSize = 280;
    public static int smallSize = 140;
    public static int mediumSize = 140;
    public static int pointSize = 140;
    public static int offsetSize = 0;
    public static int thinSize = 140;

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
