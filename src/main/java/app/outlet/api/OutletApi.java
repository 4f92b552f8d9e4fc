/*
 * Declares the Retrofit calls for payment outlets: details of a single pay-in or payout outlet,
 * paged and filtered lists of payout outlets, and payout outlet categories. The two list calls hit
 * the same endpoint but take different query parameters and return different response types.
 */
package app.outlet.api;

import com.braletix.coinsapp.core.outlet.data.network.response.GetOutletDetailsResponse;
import com.braletix.coinsapp.core.outlet.data.network.response.GetPayinOutletDetailsResponse;
import com.braletix.coinsapp.core.outlet.data.network.response.PayoutOutletsResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletCategoriesResponse;
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OutletApi {

    /**
     * The URL already holds fixed region and expand query values; Retrofit appends the region
     * argument after them as another region parameter.
     */
    @GET("https://api.exchange.example/v4/payin-outlets/{outlet_id}/?region=PH&expand=payment_outlet_provider")
    io.reactivex.Observable<GetPayinOutletDetailsResponse> fetchPayinOutletDetails(@Path("outlet_id") String outletId,
                                                                   @Query("region") String region);

    @GET("https://api.exchange.example/v4/payout-outlets/{outlet_id}/?region=PH&expand=payment_outlet_provider,outlet_category")
    io.reactivex.Observable<GetOutletDetailsResponse> fetchOutletDetails(@Path("outlet_id") String outletId,
                                                         @Query("region") String region);

    /**
     * Int query values are always sent, while Retrofit leaves out any String query whose value is
     * null, so uiView, expand, region or language can be skipped.
     */
    @GET("https://api.exchange.example/v4/payout-outlets/")
    io.reactivex.Observable<PayoutOutletsResponse> fetchPayoutOutlets(@Query("ui_view") String uiView,
                                                      @Query("expand") String expand,
                                                      @Query("featured") int featured,
                                                      @Query("page") int page,
                                                      @Query("per_page") int per_page,
                                                      @Query("region") String region,
                                                      @Query("language") String language);

    /**
     * Same endpoint as fetchPayoutOutlets, but filtered by outlet category and sending no page or
     * featured parameter.
     */
    @GET("https://api.exchange.example/v4/payout-outlets/")
    io.reactivex.Observable<CashOutOutletsResponse> fetchCashOutOutlets(@Query("ui_view") String uiView,
                                                        @Query("outlet_category") String outletCategory,
                                                        @Query("expand") String params,
                                                        @Query("per_page") int per_page,
                                                        @Query("region") String region,
                                                        @Query("language") String language);

    /**
     * Categories come from the version 3 API, while the outlet calls above use version 4.
     */
    @GET("https://api.exchange.example/v3/payout-outlet-categories/")
    io.reactivex.Observable<CashOutOutletCategoriesResponse> fetchOutletCategories(@Query("ui_view") String uiView,
                                                                   @Query("per_page") int per_page,
                                                                   @Query("region") String region);
}
