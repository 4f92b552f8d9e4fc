/*
 * Exposes the enable_price_alerts flag. It reads the flag on each call from the Firebase Remote
 * Config instance captured at construction.
 */
package app.tfa;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class PriceAlertsConfig {

    public FirebaseRemoteConfig remoteConfig;

    public PriceAlertsConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public boolean isPriceAlertsEnabled() {
        return remoteConfig.getBoolean("enable_price_alerts");
    }
}
