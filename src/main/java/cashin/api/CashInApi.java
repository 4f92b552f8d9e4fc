/*
 * Declares the Retrofit endpoints for pay-in outlet categories and outlets, and each one returns
 * an RxJava Observable of the parsed response. The fixed filters written into the paths
 * (is_enabled, featured, expand) are sent on every call, and the @Query arguments are appended
 * after them.
 */
package cashin.api;

import com.braletix.coinsapp.services.cashin.data.network.CashInOutletCategoriesResponse;
import com.braletix.coinsapp.services.cashin.data.network.CashInOutletsResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CashInApi {

    /**
     * Retrofit leaves out a query parameter whose String value is null, so a null uiView or region
     * drops ui_view or region from the request.
     */
    @GET("v3/payin-outlet-categories/")
    io.reactivex.Observable<CashInOutletCategoriesResponse> getCategories(
            @Query("per_page") int perPage,
            @Query("region") String region,
            @Query("ui_view") String uiView
    );

    @GET("v4/payin-outlets/?&is_enabled=True&featured=1")
    io.reactivex.Observable<CashInOutletsResponse> getFeaturedOutlets(
            @Query("region") String region,
            @Query("ui_view") String uiView,
            @Query("per_page") int perPage,
            @Query("language") String language
    );

    @GET("v4/payin-outlets/?expand=payment_outlet_provider&is_enabled=true")
    io.reactivex.Observable<CashInOutletsResponse> getOutletsByCategory(
            @Query("outlet_category") String categoryId,
            @Query("region") String region,
            @Query("ui_view") String uiView,
            @Query("per_page") int perPage,
            @Query("language") String language
    );
}
