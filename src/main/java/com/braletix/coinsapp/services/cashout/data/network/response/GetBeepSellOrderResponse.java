package com.braletix.coinsapp.services.cashout.data.network.response;

import com.braletix.coinsapp.services.cashout.data.network.OrderDto;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of the AFP (beep) order check: the sell order under "order". Its id and status are
 * read through the response.
 */
public class GetBeepSellOrderResponse {

    @SerializedName("order")
    public OrderDto order;

    public String getId() {
        return order.getId();
    }

    public String getStatus() {
        return order.getStatus();
    }
}
