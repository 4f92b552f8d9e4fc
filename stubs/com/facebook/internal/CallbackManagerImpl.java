// Stand-in for the Facebook Android SDK (not used for real: heavy, needs Facebook servers and an app id).
// Nobody is ever signed in to Facebook here: there is no current access token, login reports that Facebook can't be reached,
// graph requests answer with an error and app events are only logged.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public final class CallbackManagerImpl implements CallbackManager {
    /** Facebook's own request codes are taken (and dropped: no Facebook activity ever answers). */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return FacebookSdk.isFacebookRequestCode(requestCode);
    }
}
