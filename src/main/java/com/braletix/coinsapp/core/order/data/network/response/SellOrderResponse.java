/*
 * Holds one order in a public field with a getter and setter, and it uses the same order type as
 * the buy response.
 */
package com.braletix.coinsapp.core.order.data.network.response;

import com.braletix.coinsapp.services.cashout.data.network.OrderDto;

import app.outlet.network.OutletCache;

public class SellOrderResponse extends OutletCache {

    public OrderDto order;

    // Getter
    public OrderDto getOrder() {
        return this.order;
    }

    // Setter
    public void setOrder(OrderDto order) {
        this.order = order;
    }
}
