/*
 * Mutable holder that pairs an order id with its list of fee tiers.
 */
package app.cashout.network;

import app.model.outlet.FeeTier;

import java.util.List;

public class OrderRequest {
    public String orderId;
    public List<FeeTier> items;
}
