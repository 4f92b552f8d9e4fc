// Stand-in for the Facebook Android SDK (not used for real: heavy, needs Facebook servers and an app id).
// Nobody is ever signed in to Facebook here: there is no current access token, login reports that Facebook can't be reached,
// graph requests answer with an error and app events are only logged.
package com.facebook;

public final class FacebookSdk {
    private static final int CALLBACK_OFFSET = 0xface;

    /** Facebook's request codes: the range from its callback offset on. */
    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_OFFSET && requestCode < CALLBACK_OFFSET + 100;
    }
}
