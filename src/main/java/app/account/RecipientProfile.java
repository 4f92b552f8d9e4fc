/*
 * Plain serializable holder of a recipient's verification details: verified name and kind, profile
 * image URL, address, verification time and an internal flag.
 */
package app.account;

import java.io.Serializable;
import java.util.Date;

public class RecipientProfile implements Serializable {

    public String verifiedName;
    public String verifiedAs;
    public String profileImageUrl;
    public String address;
    public Date verifiedAt;
    /**
     * Starts false, meaning not internal, until set.
     */
    public boolean internal;

    public String getVerifiedAs() {
        return verifiedAs;
    }

}
