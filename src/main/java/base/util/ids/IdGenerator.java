package base.util.ids;

import java.util.UUID;

/**
 * Random identifiers: request ids for the X-Coins-Request-ID header and device ids.
 */
public class IdGenerator {

    /**
     * A new random UUID in its 36-character text form on every call.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
