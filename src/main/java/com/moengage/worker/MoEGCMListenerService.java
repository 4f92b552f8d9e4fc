/*
 * Routes each non-null push bundle after passing it to a_2.a. A bundle holding a registration_id
 * hands that id to PushManager with the tag "MoE", and any other bundle goes to a separate bundle
 * handler.
 */
package com.moengage.worker;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.moe.pushlibrary.a.a_2;
import com.moengage.push.PushManager;

/**
 * Service to handle MoEngage GCM/FCM Messages
 */

public class MoEGCMListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle bundle) {


        if (bundle == null) {
            return;
        }

        bundle.getString("message");

        a_2.a(bundle);

        if (bundle.containsKey("registration_id")) {    // Registration ID delivered in the payload
            String registration_id = bundle.getString("registration_id");
            PushManager.a().a(getApplicationContext(),registration_id,"MoE");
        } else {
            com.moengage.push.a.a_2.b().a(getApplicationContext(), bundle);
        }
    }

}
