// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GcmReceiver (play-services-gcm, not
// served by Maven Central): the receiver that Google Play services sends each downstream message to, as a
// com.google.android.c2dm.intent.RECEIVE broadcast whose extras are the message's data. Like the real one,
// it hands the message on to the app's own service that answers that action, as a foreground service.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.core.content.ContextCompat;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(intent.getAction());
        message.setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            message.putExtras(intent.getExtras());
        }
        ResolveInfo service = context.getPackageManager().resolveService(message, 0);
        if (service != null) {
            message.setClassName(context, service.serviceInfo.name);
            ContextCompat.startForegroundService(context, message);
        }
    }
}
