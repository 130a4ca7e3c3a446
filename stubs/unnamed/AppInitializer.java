// Stand-in for the Firebase SDK start (FirebaseApp.initializeApp): keeps the application context the SDK runs with.
package unnamed;

import android.content.Context;

public class AppInitializer {
    static Context appContext;

    public static synchronized void initialize(Context context) {
        if (appContext == null) appContext = context.getApplicationContext();
    }
}
