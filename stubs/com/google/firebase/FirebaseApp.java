// Stand-in for the Firebase SDK start (FirebaseApp.initializeApp): keeps the application context the SDK runs with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    static Context appContext;

    public static synchronized void initializeApp(Context context) {
        if (appContext == null) appContext = context.getApplicationContext();
    }
}
