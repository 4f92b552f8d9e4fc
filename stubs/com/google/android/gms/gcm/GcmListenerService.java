// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GcmListenerService
// (play-services-gcm, not served by Maven Central; GCM was shut down in favour of Firebase Cloud
// Messaging): a service that is handed each downstream message. Nothing delivers GCM messages, so
// onMessageReceived is never called.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
