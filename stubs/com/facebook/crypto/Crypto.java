// Stand-in for Facebook Conceal (com.facebook.conceal), whose ciphers run in native code that does not load on
// the JVM. Same formats of use: AES-GCM from javax.crypto, the entity bound in as associated data.
package com.facebook.crypto;

import com.facebook.cipher.IntegrityException;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Cipher text: version byte, cipher id byte, IV, then the AES-GCM output (data and tag). */
public class Crypto {
    private static final byte VERSION = 1;
    private final KeyChain keyChain;
    private final CryptoConfig config;

    public Crypto(KeyChain keyChain, CryptoConfig config) {
        this.keyChain = keyChain;
        this.config = config;
    }

    /**
     * Key chain and JCE failures both come out as CryptoInitializationException here, unlike
     * Conceal, whose encrypt and decrypt declare KeyChainException and IOException and let a key
     * chain failure through as itself.
     */
    public byte[] encrypt(byte[] plainText, Entity entity) throws CryptoInitializationException {
        try {
            byte[] iv = keyChain.getNewIV();
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv, entity);
            byte[] body = cipher.doFinal(plainText);
            byte[] out = new byte[2 + iv.length + body.length];
            out[0] = VERSION;
            out[1] = config.cipherId;
            System.arraycopy(iv, 0, out, 2, iv.length);
            System.arraycopy(body, 0, out, 2 + iv.length, body.length);
            return out;
        } catch (KeyChainException | GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }

    public byte[] decrypt(byte[] cipherText, Entity entity) throws IntegrityException, CryptoInitializationException {
        if (cipherText == null || cipherText.length < 2 + config.ivLength + config.tagLength
                || cipherText[0] != VERSION || cipherText[1] != config.cipherId) {
            throw new IntegrityException("Unexpected cipher text header");
        }
        try {
            byte[] iv = Arrays.copyOfRange(cipherText, 2, 2 + config.ivLength);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, iv, entity);
            return cipher.doFinal(cipherText, 2 + config.ivLength, cipherText.length - 2 - config.ivLength);
        } catch (AEADBadTagException e) {
            throw new IntegrityException("Cipher text does not match its tag");
        } catch (KeyChainException | GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }

    private Cipher cipher(int mode, byte[] iv, Entity entity) throws KeyChainException, GeneralSecurityException {
        byte[] key = keyChain.getCipherKey();
        if (key == null || key.length != config.keyLength) {
            throw new KeyChainException("Cipher key must be " + config.keyLength + " bytes");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(config.tagLength * 8, iv));
        cipher.updateAAD(new byte[] {VERSION, config.cipherId});
        cipher.updateAAD(entity.getBytes());
        return cipher;
    }
}
