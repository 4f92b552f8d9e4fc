// Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService
// (play-services-iid, not served by Maven Central): a service told when the instance ID token must be
// refreshed. Nothing refreshes GCM tokens, so onTokenRefresh is never called.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
