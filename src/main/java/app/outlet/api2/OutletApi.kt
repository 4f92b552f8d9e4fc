/*
 * Retrofit endpoints for payout outlets. They cover favorite sell orders paged by outlet type, one
 * outlet's details, outlet lists filtered by category and provider region, and outlet lookup by
 * recipient. Retrofit leaves out any query parameter whose value is null, so each nullable
 * argument acts as an optional filter.
 */
package app.outlet.api2

import com.braletix.coinsapp.core.outlet.data.network.response.FavoritesResponse
import com.braletix.coinsapp.core.outlet.data.network.response.GetOutletDetailsResponse
import com.braletix.coinsapp.services.cashout.data.network.response.CashOutOutletsResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface OutletApi {

    /** GET /v3/favorite-sell-orders */
    @GET("https://api.wallet.example/v3/favorite-sell-orders")
    suspend fun getFavoriteSellOrders(
        @Query("outlet_type__startswith") outletType: String?,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): FavoritesResponse

    /** GET /v4/payout-outlets/{outlet_id} */
    @GET("https://api.wallet.example/v4/payout-outlets/{outlet_id}")
    suspend fun getOutletDetails(
        @Path("outlet_id") outletId: String?,
        @Query("expand") expand: String?,
        @Query("region") region: String?
    ): GetOutletDetailsResponse

    /** GET /v4/payout-outlets/?outlet_category=mobile-load&provider_region=PH */
    @GET("https://api.wallet.example/v4/payout-outlets/")
    suspend fun getPayoutOutlets(
        @Query("ui_view") uiView: String?,
        @Query("outlet_category") outletCategory: String,
        @Query("provider_region") providerRegion: String,
        @Query("expand") expand: String?,
        @Query("per_page") perPage: Int,
        @Query("region") region: String?,
        @Query("language") lang: String?
    ): CashOutOutletsResponse

    /** GET /v4/payout-outlets/?recipient_type=msisdn&recipient_info=...*/
    @GET("https://api.wallet.example/v4/payout-outlets/")
    suspend fun getOutletsByRecipient(
        @Query("recipient_type") recipientType: String,
        @Query("recipient_info") recipientInfo: String?
    ): CashOutOutletsResponse
}
