// Stand-in for Firebase Instance ID: holds this install's push token, which the host hands in with
// setToken (there is no server to issue one); getToken gives it back, null until one is set.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    static final FirebaseInstanceId instance = new FirebaseInstanceId();
    String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }
}
