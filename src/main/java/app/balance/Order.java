package app.balance;

/**
 * Represents a cart order.
 *
 */
public class Order
{

    /**
     * Cart ID.
     */
    public String orderId;

    /**
     * Each side carries its own currency, amount and rate.
     */
    public Money source;
    public Money destination;
    public Money converted;

    /**
     * Reference.
     */
    public String reference;

}
