package app.cashout.network;

import com.braletix.coinsapp.services.cashout.data.network.GetCashOutCategoryResponse;
import com.braletix.coinsapp.services.cashout.data.network.GetCashOutFeesResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletCategoriesResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.GetBeepSellOrderResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.GetDeliveryTimesResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.GetSellOrderResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.PaymentAccountsResponse;

import java.util.Map;

import r.l0.d_2;
import r.l0.e_2;
import r.l0.f_2;
import r.l0.i_2;
import r.l0.j_2;
import r.l0.o_2;
import r.l0.s_2;
import r.l0.t_2;

/**
 * Endpoints given a full URL ignore any base URL. The others are relative paths and keep their
 * trailing slashes exactly as written.
 */
public interface CashOutApi {

    @f_2("v3/payout-outlet-categories/")
    j.e.f_2<CashOutOutletCategoriesResponse> getOutletCategories(@t_2("per_page") int pageSize, @t_2("region") String region
            , @t_2("ui_view") String uiView);

    /**
     * The path already fixes region, per_page, is_enabled, featured and ui_view, so the region,
     * uiView and pageSize arguments add a second value for those keys.
     */
    @f_2("v4/payout-outlets/?region=PH&per_page=100&is_enabled=True&featured=1&ui_view=sell_order_android_v1")
    j.e.f_2<CashOutOutletsResponse> getOutlets(@t_2("region") String region, @t_2("ui_view") String uiView,
                                               @t_2("per_page") int pageSize, @t_2("language") String language);


    /**
     * Category, region, view, page size and language are added after the two query keys fixed in
     * the path.
     */
    @f_2("v4/payout-outlets/?expand=payment_outlet_provider&is_enabled=true")
    j.e.f_2<CashOutOutletsResponse> getOutletsByCategory(@t_2("outlet_category") String categoryId,
                                                         @t_2("region") String region, @t_2("ui_view") String uiView,
                                                         @t_2("per_page") int pageSize, @t_2("language") String language);

    @f_2("v1/paymentaccount")
    j.e.f_2<PaymentAccountsResponse> getPaymentAccounts(@t_2("limit") int limit);


    /**
     * PollSellOrderUseCase passes System.currentTimeMillis() as nonce, so each poll sends a
     * different query string.
     */
    @f_2("https://api.exchange.example/v1/sellorder/{id}")
    j.e.f_2<GetSellOrderResponse> getSellOrder(@s_2("id") String orderId, @t_2("nonce") long nonce);


    /* Get fees of outlet */
    @f_2("v3/payout-outlet-fees")
    j.e.f_2<GetCashOutFeesResponse> getOutletFees(@t_2("payment_outlet") String outletId,
                                                  @t_2("currency") String currency, @t_2("per_page") int pageSize);

    /**
     * SellOrderUseCase passes its device id as requestId and its inherited requestParams map as
     * the header map.
     */
    @o_2("https://api.exchange.example/v1/sellorder")
    j.e.f_2<GetSellOrderResponse> createSellOrder(@r.l0.a Map<String, String> requestParams, @i_2("X-Coins-Request-ID") String requestId,
                                                  @j_2 Map<String, String> headers);

    /* Get delivery times */
    @f_2("v3/delivery-times")
    j.e.f_2<GetDeliveryTimesResponse> getDeliveryTimes(@t_2("products") String products, @t_2("nonce") long nonce);

    @f_2("https://api.exchange.example/v3/afp/check/{id}/")
    j.e.f_2<GetBeepSellOrderResponse> getBeepSellOrder(@s_2("id") String orderId);

    @f_2("v3/payout-outlet-categories/{id}")
    j.e.f_2<GetCashOutCategoryResponse> getOutletCategory(@s_2("id") String categoryCode);

    @o_2("https://api.exchange.example/v3/afp/refund/{id}/")
    j.e.b_2 refundOrder(@s_2("id") String orderId);

    @o_2("https://api.exchange.example/v4/user-activities/validate")
    @e_2
    j.e.b_2 validateActivity(@d_2 Map<String, String> params);
}
