// Stand-in for AndroidX MultiDex: since Android 5 (API 21) the runtime loads every dex file of the app
// itself, and this app runs only there, so install has nothing left to do.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        // The runtime (ART) has already loaded all the app's dex files.
    }
}
