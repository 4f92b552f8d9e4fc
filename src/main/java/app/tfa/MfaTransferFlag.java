/*
 * Reads the use_mfa_transfer boolean from the shared Firebase Remote Config instance, fresh on
 * each call.
 */
package app.tfa;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MfaTransferFlag {
    public boolean isMfaTransferEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("use_mfa_transfer");
    }
}
