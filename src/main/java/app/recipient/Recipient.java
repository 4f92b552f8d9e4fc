package app.recipient;

import java.io.Serializable;

/**
 * Represents a recipient.
 *
 */
public class Recipient implements Serializable
{
    /**
     * Recipient name.
     */
    public String name = "";

    /**
     * Recipient social network id.
     */
    public String socialId = "";

    /**
     * Initializes a new instance.
     */
    public Recipient()
    {
    }

    /**
     * Initializes a new instance.
     *
     * @param name The recipient name.
     * @param socialId The social network id.
     */
    public Recipient(String name, String socialId)
    {
        // Values are stored as given, so passing null replaces the empty-string defaults with
        // null.
        this.name = name;
        this.socialId = socialId;
    }

    @Override
    public String toString()
    {
        // Returns just the name, so a null name gives a null result.
        return name;
    }

}
