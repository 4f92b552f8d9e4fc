package app.giftcard;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Represents a Gift Card denomination.
 *
 */
public class Denomination implements Serializable
{
    /**
     * Denomination id.
     */
    public String denominationId;

    /**
     * Merchant id.
     */
    public String merchantId;

    /**
     * Merchant name.
     */
    public String merchantName;

    /**
     * Name of the denomiantion.
     */
    public String name;

    /**
     * Price of a Gift Card.
     */
    public BigDecimal value;

    /**
     * URL of the logo of a Gift Card.
     */
    public String logoUrl;

    /**
     * Short description of a Gift Card.
     */
    public String shortDescription;

    /**
     * Returns logo url.
     *
     * @return Url of the logo.
     */
    public String getLogoUrl()
    {
        // Holds an empty string, not null, when loaded from a merchant payload without logo_url.
        return logoUrl;
    }

    /**
     * Returns a short description of the Gift Card.
     *
     * @return Short description of the Gift Card.
     */
    public String getShortDescription()
    {
        // Never blank when loaded by GiftCardMerchant.loadDetails, which puts in a default text
        // for blank descriptions.
        return shortDescription;
    }
}
