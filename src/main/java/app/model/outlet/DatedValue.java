/*
 * Plain holder pairing a name with its expiry date; it has no behavior.
 */
package app.model.outlet;

import java.util.Date;

public class DatedValue {
    public String name;
    public Date expiresAt;

    public DatedValue(String name, Date expiresAt) {
        this.name = name;
        this.expiresAt = expiresAt;
    }
}
