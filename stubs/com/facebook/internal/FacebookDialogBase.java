// Stand-in for the Facebook Android SDK (not used for real: heavy, needs Facebook servers and an app id).
// Nobody is ever signed in to Facebook here: there is no current access token, login reports that Facebook can't be reached,
// graph requests answer with an error and app events are only logged.
package com.facebook.internal;

import android.app.Activity;
import android.util.Log;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    protected final Activity activity;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    /** The Facebook and Messenger apps are never there. */
    public boolean canShow(CONTENT content) {
        return false;
    }

    public void show(CONTENT content) {
        Log.i("FacebookSdk", "share dialog not shown: Facebook is not available");
    }
}
