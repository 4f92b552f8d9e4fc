/*
 * Gson-mapped response for fetching a sell order: a success flag and the order itself, both read
 * through getters only.
 */
package com.braletix.coinsapp.services.cashout.data.network.response;

import com.braletix.coinsapp.services.cashout.data.network.OrderDto;

import app.outlet.network.OutletCache;

public class GetSellOrderResponse extends OutletCache {

    public boolean success;

    public OrderDto order;

    public OrderDto getOrder() {
        return order;
    }

    public boolean isSuccess() {
        return success;
    }
}
