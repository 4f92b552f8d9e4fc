/*
 * Wraps a single order object, exposed through a public field as well as a getter and setter.
 */
package com.braletix.coinsapp.core.order.data.network.response;

import com.braletix.coinsapp.services.cashout.data.network.OrderDto;

import app.outlet.network.OutletCache;

public class BuyOrderResponse extends OutletCache {
    public OrderDto order;

    public OrderDto getOrder() {
        return order;
    }

    public void setOrder(OrderDto order) {
        this.order = order;
    }
}
