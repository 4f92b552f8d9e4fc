/*
 * Declares the Retrofit endpoints for KYC data, each returning an RxJava Observable. Every @GET
 * uses an absolute URL, so Retrofit ignores the configured base URL for these calls.
 */
package app.kyc.network;

import com.braletix.coinsapp.kyc.data.network.response.FundSourcesResponse;
import com.braletix.coinsapp.kyc.data.network.response.GetAddressVerificationResponse;
import com.braletix.coinsapp.kyc.data.network.response.VerificationStatusResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface KycApi {

    @GET("https://api.exchange.example/v4/verification-status")
    io.reactivex.Observable<VerificationStatusResponse> getVerificationStatus();

    /**
     * Sends the category and per_page query parameters. A null category is left out of the query
     * by Retrofit.
     */
    @GET("https://api.exchange.example/v4/fund-sources/")
    io.reactivex.Observable<FundSourcesResponse> getFundSources(@Query("category") String category,
                                                 @Query("per_page") int perPage);

    @GET("https://api.exchange.example/v3/address-verifications/")
    io.reactivex.Observable<GetAddressVerificationResponse> getAddressVerifications();

}
