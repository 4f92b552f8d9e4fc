/*
 * Declares the Retrofit calls for orders: fetching a buy order on two API versions, deleting,
 * updating and creating buy orders, fetching sell orders, and posting order attachments. Each path
 * is absolute, so it overrides any base URL.
 */
package app.order.api;

import com.braletix.coinsapp.core.order.data.network.response.BuyOrderResponse;
import com.braletix.coinsapp.core.order.data.network.response.SellOrderResponse;

import io.reactivex.Completable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface OrderApi {

    /**
     * Version 1 fetch; the version 4 variant below returns the same response type.
     */
    @GET("https://api.exchange.example/v1/buyorder/{id}")
    io.reactivex.Observable<BuyOrderResponse> fetchBuyOrder(@Path("id") String id);

    @GET("https://api.exchange.example/v4/buyorder/{id}")
    io.reactivex.Observable<BuyOrderResponse> fetchBuyOrderV4(@Path("id") String id);

    @GET("https://api.exchange.example/v4/sellorder/{id}")
    io.reactivex.Observable<SellOrderResponse> fetchSellOrder(@Path("id") String id);

    @retrofit2.http.DELETE("https://api.exchange.example/v1/buyorder/{id}")
    io.reactivex.Observable<BuyOrderResponse> deleteBuyOrder(@Path("id") String id);

    @PUT("https://api.exchange.example/v1/buyorder/{id}")
    io.reactivex.Observable<BuyOrderResponse> updateBuyOrder(@Path("id") String id, @retrofit2.http.Body Map<String, String> body);

    /**
     * Creates a buy order from a form-style map; the device ID goes in its own request-ID header,
     * and any further headers come from the header map.
     */
    @POST("https://api.exchange.example/v1/buyorder")
    io.reactivex.Observable<BuyOrderResponse> createBuyOrder(@retrofit2.http.Body Map<String, String> body,
                                             @Header("X-Coins-Request-ID") String deviceId,
                                             @HeaderMap Map<String, String> headers);

    /**
     * Returns a Completable, so callers learn only success or failure, with no response body.
     */
    @POST("https://api.exchange.example/v3/order-attachments/")
    Completable createAttachment(@retrofit2.http.Body Map<String, String> body);
}
