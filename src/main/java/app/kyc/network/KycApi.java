package app.kyc.network;

import com.braletix.coinsapp.kyc.data.network.response.FundSourcesResponse;
import com.braletix.coinsapp.kyc.data.network.response.GetAddressVerificationResponse;
import com.braletix.coinsapp.kyc.data.network.response.VerificationStatusResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface KycApi {

    @GET("https://api.exchange.example/v4/verification-status")
    j.e.f_2<VerificationStatusResponse> getVerificationStatus();

    @GET("https://api.exchange.example/v4/fund-sources/")
    j.e.f_2<FundSourcesResponse> getFundSources(@Query("category") String category,
                                                 @Query("per_page") int perPage);

    @GET("https://api.exchange.example/v3/address-verifications/")
    j.e.f_2<GetAddressVerificationResponse> getAddressVerifications();

}
