/*
 * Specialises the model holder for a single BuyOrder.
 */
package app.account;

public class OrderHolder extends ModelHolder<BuyOrder> {

    public OrderHolder(BuyOrder order) {
        super(order);
    }
}
