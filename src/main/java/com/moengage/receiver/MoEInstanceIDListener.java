package com.moengage.receiver;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.moengage.core.k;
import com.moengage.core.n;
import com.moengage.pushbase.push.c;

/**
 * Instance ID refresh listener
 */
public class MoEInstanceIDListener extends InstanceIDListenerService {
    /**
     * Queues a registration refresh task when the instance ID token changes
     */

    @Override
    public void onTokenRefresh() {

        // Any exception while queuing the refresh is caught and handed to k.a, so it never
        // propagates out of onTokenRefresh.
        try {
            n.a(getApplicationContext()).b(new c(getApplicationContext(), "MOE_REG_REFRESH", null));
        } catch (Exception e) {
            k.a("MoEInstanceIDListener: onTokenRefresh() ", e);
        }
    }
}
