// Stand-in for Facebook Conceal (com.facebook.conceal), whose ciphers run in native code that does not load on
// the JVM. Same formats of use: AES-GCM from javax.crypto, the entity bound in as associated data.
package com.facebook.crypto;

import java.nio.charset.Charset;

public class Entity {
    private final byte[] bytes;

    private Entity(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Entity create(String id) {
        return new Entity(id.getBytes(Charset.forName("UTF-8")));
    }

    /** The older form: the id's UTF-16 bytes. */
    public static Entity utf16(String id) {
        return new Entity(id.getBytes(Charset.forName("UTF-16")));
    }

    public byte[] getBytes() {
        return bytes;
    }
}
