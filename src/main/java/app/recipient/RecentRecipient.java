package app.recipient;

/**
 * Represents a recent recipient.
 *
 */
public class RecentRecipient extends Recipient
{
    /**
     * Facebook id.
     */
    public String facebookId;

    /**
     * Recipient address.
     */
    public String address;

    /**
     * Recipient address type.
     */
    public String addressType;
}
