package app.order.api;

import com.braletix.coinsapp.core.order.data.network.response.BuyOrderResponse;
import com.braletix.coinsapp.core.order.data.network.response.SellOrderResponse;

import j.e.b_2;

import java.util.Map;

import r.l0.f_2;
import r.l0.i_2;
import r.l0.j_2;
import r.l0.o_2;
import r.l0.p_2;
import r.l0.s_2;

/**
 * Order endpoints mix v1, v3 and v4 paths; fetchBuyOrder and fetchBuyOrderV4 share the
 * BuyOrderResponse type.
 */
public interface OrderApi {

    @f_2("https://api.exchange.example/v1/buyorder/{id}")
    j.e.f_2<BuyOrderResponse> fetchBuyOrder(@s_2("id") String id);

    @f_2("https://api.exchange.example/v4/buyorder/{id}")
    j.e.f_2<BuyOrderResponse> fetchBuyOrderV4(@s_2("id") String id);

    @f_2("https://api.exchange.example/v4/sellorder/{id}")
    j.e.f_2<SellOrderResponse> fetchSellOrder(@s_2("id") String id);

    @r.l0.b_2("https://api.exchange.example/v1/buyorder/{id}")
    j.e.f_2<BuyOrderResponse> deleteBuyOrder(@s_2("id") String id);

    @p_2("https://api.exchange.example/v1/buyorder/{id}")
    j.e.f_2<BuyOrderResponse> updateBuyOrder(@s_2("id") String id, @r.l0.a Map<String, String> body);

    /**
     * deviceId fills the X-Coins-Request-ID header; OrderRefreshTask refreshes it when the params
     * change.
     */
    @o_2("https://api.exchange.example/v1/buyorder")
    j.e.f_2<BuyOrderResponse> createBuyOrder(@r.l0.a Map<String, String> body,
                                             @i_2("X-Coins-Request-ID") String deviceId,
                                             @j_2 Map<String, String> headers);

    @o_2("https://api.exchange.example/v3/order-attachments/")
    b_2 createAttachment(@r.l0.a Map<String, String> body);
}
