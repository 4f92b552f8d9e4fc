package app.security.crypto.android.keys;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.keychain.KeyChain;

/**
 * Makes the Crypto objects the session encrypts its stored values with (as Conceal's AndroidConceal
 * does): AES with a 256-bit key by default, and the 128-bit legacy variant for values stored by
 * older versions. The key chain must hold a key of the matching length (CryptoKeyProvider).
 */
public class CryptoFactory {
    private static CryptoFactory instance;

    public static synchronized CryptoFactory getInstance() {
        if (instance == null) {
            instance = new CryptoFactory();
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
