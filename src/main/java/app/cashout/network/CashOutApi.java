/*
 * Declares the Retrofit endpoints for the cash-out flow. These cover outlet categories, outlets,
 * payment accounts, fees, delivery times, sell orders, order checks and refunds, and activity
 * validation. Every call returns an RxJava 2 Observable or Completable, so nothing is sent until a
 * use case subscribes. Relative paths resolve against the Retrofit base URL, while endpoints
 * declared with a full URL go to that host instead. Retrofit leaves null @Query arguments out of
 * the URL.
 */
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

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CashOutApi {

    /**
     * per_page caps how many categories come back in one page, and region and ui_view are passed
     * as query filters.
     */
    @GET("v3/payout-outlet-categories/")
    io.reactivex.Observable<CashOutOutletCategoriesResponse> getOutletCategories(@Query("per_page") int pageSize, @Query("region") String region
            , @Query("ui_view") String uiView);

    /**
     * The path fixes is_enabled, featured and ui_view; region, page size and language are added
     * after them, and a non-null uiView adds a second ui_view.
     */
    @GET("v4/payout-outlets/?is_enabled=True&featured=1&ui_view=sell_order_android_v1")
    io.reactivex.Observable<CashOutOutletsResponse> getOutlets(@Query("region") String region, @Query("ui_view") String uiView,
                                               @Query("per_page") int pageSize, @Query("language") String language);


    /**
     * LoadOutletsUseCase and LoadPaymentOutletsUseCase use this endpoint. The path already asks
     * for the payment_outlet_provider expansion and for enabled outlets, and a null categoryId
     * drops the outlet_category filter.
     */
    @GET("v4/payout-outlets/?expand=payment_outlet_provider&is_enabled=true")
    io.reactivex.Observable<CashOutOutletsResponse> getOutletsByCategory(@Query("outlet_category") String categoryId,
                                                         @Query("region") String region, @Query("ui_view") String uiView,
                                                         @Query("per_page") int pageSize, @Query("language") String language);

    /**
     * limit caps the number of accounts returned; LoadPaymentAccountsUseCase passes 25 by default.
     */
    @GET("v1/paymentaccount")
    io.reactivex.Observable<PaymentAccountsResponse> getPaymentAccounts(@Query("limit") int limit);


    /**
     * PollSellOrderUseCase passes System.currentTimeMillis() as the nonce, so each built call
     * carries a different value.
     */
    @GET("https://api.exchange.example/v1/sellorder/{id}")
    io.reactivex.Observable<GetSellOrderResponse> getSellOrder(@Path("id") String orderId, @Query("nonce") long nonce);


    /* Get fees of outlet */
    @GET("v3/payout-outlet-fees")
    io.reactivex.Observable<GetCashOutFeesResponse> getOutletFees(@Query("payment_outlet") String outletId,
                                                  @Query("currency") String currency, @Query("per_page") int pageSize);

    /**
     * The configured converter serializes the body map. SellOrderUseCase sends its device id as
     * X-Coins-Request-ID and passes a second map whose entries each become a request header.
     */
    @POST("https://api.exchange.example/v1/sellorder")
    io.reactivex.Observable<GetSellOrderResponse> createSellOrder(@retrofit2.http.Body Map<String, String> requestParams, @Header("X-Coins-Request-ID") String requestId,
                                                  @HeaderMap Map<String, String> headers);

    /* Get delivery times */
    @GET("v3/delivery-times")
    io.reactivex.Observable<GetDeliveryTimesResponse> getDeliveryTimes(@Query("products") String products, @Query("nonce") long nonce);

    /**
     * CheckBeepSellOrderUseCase and PollBeepOrderUseCase read the order id and status from this
     * response.
     */
    @GET("https://api.exchange.example/v3/afp/check/{id}/")
    io.reactivex.Observable<GetBeepSellOrderResponse> getBeepSellOrder(@Path("id") String orderId);

    @GET("v3/payout-outlet-categories/{id}")
    io.reactivex.Observable<GetCashOutCategoryResponse> getOutletCategory(@Path("id") String categoryCode);

    /**
     * As a Completable, this call reports only success or failure and delivers no response body.
     */
    @POST("https://api.exchange.example/v3/afp/refund/{id}/")
    io.reactivex.Completable refundOrder(@Path("id") String orderId);

    @POST("https://api.exchange.example/v4/user-activities/validate")
    @FormUrlEncoded
    io.reactivex.Completable validateActivity(@FieldMap Map<String, String> params);
}
