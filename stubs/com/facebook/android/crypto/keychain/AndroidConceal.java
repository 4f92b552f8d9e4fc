// Stand-in for Facebook Conceal (com.facebook.conceal), whose ciphers run in native code that does not load on
// the JVM. Same formats of use: AES-GCM from javax.crypto, the entity bound in as associated data.
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.keychain.KeyChain;

/**
 * Makes the Crypto objects the session encrypts its stored values with: AES with a 256-bit key by
 * default, and the 128-bit legacy variant for values stored by older versions. The key chain must
 * hold a key of the matching length (SharedPrefsBackedKeyChain).
 */
public class AndroidConceal {
    private static AndroidConceal instance;

    public static synchronized AndroidConceal get() {
        if (instance == null) {
            instance = new AndroidConceal();
        }
        return instance;
    }

    public Crypto createDefaultCrypto(KeyChain keyChain) {
        return new Crypto(keyChain, CryptoConfig.KEY_256);
    }

    public Crypto createCrypto128Bits(KeyChain keyChain) {
        return new Crypto(keyChain, CryptoConfig.KEY_128);
    }
}
