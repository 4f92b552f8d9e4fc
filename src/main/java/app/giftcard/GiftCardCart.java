package app.giftcard;

import android.content.Context;

import app.wallet.core.main.CartApi;

import java.io.Serializable;

/**
 * Represents a Gift Card cart item.
 *
 */
public class GiftCardCart implements Serializable
{
    /**
     * Gift Card denomination.
     */
    public Denomination merchant;

    /**
     * Gift Card message.
     */
    public String message;

    /**
     * Quantity purchased.
     */
    public int quantity;

    /**
     * Sender name.
     */
    public String senderName;

    /**
     * Recipient name.
     */
    public String recipientName;

    /**
     * Recipient email.
     */
    public String recipientEmail;

    /**
     * Cart API object.
     */
    public CartApi api;

    /**
     * Initializes a new instance.
     *
     * @param context The current context.
     * @param merchant The gift card denomination.
     */
    public GiftCardCart(Context context, Denomination merchant)
    {
        // Cart Object
        this.merchant = merchant;
        // Every cart item gets its own CartApi. The context argument is not kept, quantity starts
        // at 0, and the text fields start at null.
        this.api = new CartApi();
    }
}
