// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// here serves and which needs Firebase's servers: no value is ever fetched, so every key answers
// the Firebase default (false, "").
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key) {
        return false;
    }

    public String getString(String key) {
        return "";
    }
}
