/*
 * Immutable description of one identity document: type, number, issuer, optional country and the
 * primary, expiry, verified and expired flags. The shorter constructors chain to the full one,
 * filling country with null and, in the five-argument form, also verified and expired with false.
 */
package app.verification;

public class Identity
{
    public final boolean isPrimary;
    public final String type;
    public final String number;
    public final boolean hasExpiry;
    public final String issuer;
    public final String country;
    public final boolean isVerified;
    public final boolean isExpired;

    public Identity(String type, String number, boolean hasExpiry, String issuer, String country, boolean isPrimary, boolean isVerified, boolean isExpired)
    {
        this.type = type;
        this.number = number;
        this.hasExpiry = hasExpiry;
        this.issuer = issuer;
        this.country = country;
        this.isPrimary = isPrimary;
        this.isVerified = isVerified;
        this.isExpired = isExpired;
    }

    /**
     * Same as the full constructor with country set to null.
     */
    public Identity(String type, String number, boolean hasExpiry, String issuer, boolean isPrimary, boolean isVerified, boolean isExpired)
    {
        this(type, number, hasExpiry, issuer, null, isPrimary, isVerified, isExpired);
    }

    public Identity(String type, String number, boolean hasExpiry, String issuer, boolean isPrimary)
    {
        this(type, number, hasExpiry, issuer, null, isPrimary, false, false);
    }

    public boolean isPrimaryIdentity() {
        return this.isPrimary;
    }
}
