// Stand-in for Facebook Conceal (com.facebook.conceal), whose ciphers run in native code that does not load on
// the JVM. Same formats of use: AES-GCM from javax.crypto, the entity bound in as associated data.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

/**
 * A key chain kept in shared preferences: the cipher key (of the config's length) and the MAC key
 * are made once at random and stored Base64-encoded; every encryption gets a fresh random IV.
 * Each CryptoConfig has its own preferences file, so the 128-bit legacy key and the 256-bit key
 * never overwrite each other.
 */
public class SharedPrefsBackedKeyChain implements KeyChain {

    public static final String CIPHER_KEY_PREF = "cipher_key";
    public static final String MAC_KEY_PREF = "mac_key";
    public static final int MAC_KEY_LENGTH = 64;

    public final CryptoConfig config;
    public final SharedPreferences preferences;
    public final SecureRandom secureRandom = new SecureRandom();
    public byte[] cipherKey;
    public byte[] macKey;

    public SharedPrefsBackedKeyChain(Context context, CryptoConfig config) {
        this.config = config;
        this.preferences = context.getSharedPreferences("crypto." + config.name(), Context.MODE_PRIVATE);
    }

    @Override
    public synchronized byte[] getCipherKey() throws KeyChainException {
        if (cipherKey == null) {
            cipherKey = loadOrCreate(CIPHER_KEY_PREF, config.keyLength);
        }
        return cipherKey;
    }

    @Override
    public synchronized byte[] getMacKey() throws KeyChainException {
        if (macKey == null) {
            macKey = loadOrCreate(MAC_KEY_PREF, MAC_KEY_LENGTH);
        }
        return macKey;
    }

    @Override
    public byte[] getNewIV() throws KeyChainException {
        byte[] iv = new byte[config.ivLength];
        secureRandom.nextBytes(iv);
        return iv;
    }

    @Override
    public synchronized void destroyKeys() {
        cipherKey = null;
        macKey = null;
        preferences.edit().remove(CIPHER_KEY_PREF).remove(MAC_KEY_PREF).commit();
    }

    public byte[] loadOrCreate(String pref, int length) throws KeyChainException {
        String stored = preferences.getString(pref, null);
        if (stored != null) {
            byte[] key = Base64.decode(stored, Base64.DEFAULT);
            if (key.length == length) {
                return key;
            }
        }
        byte[] key = new byte[length];
        secureRandom.nextBytes(key);
        // commit, not apply: a key must be on disk before anything is encrypted with it.
        if (!preferences.edit().putString(pref, Base64.encodeToString(key, Base64.DEFAULT)).commit()) {
            throw new KeyChainException("Could not store the " + pref);
        }
        return key;
    }
}
