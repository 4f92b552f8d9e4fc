// Stand-in for Facebook Conceal (com.facebook.conceal), whose ciphers run in native code that does not load on
// the JVM. Same formats of use: AES-GCM from javax.crypto, the entity bound in as associated data.
package com.facebook.cipher;

import java.io.IOException;

public class IntegrityException extends IOException {
    public IntegrityException(String message) {
        super(message);
    }
}
