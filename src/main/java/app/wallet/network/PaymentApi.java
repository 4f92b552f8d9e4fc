/*
 * Retrofit definitions for payment features: decoding and generating EMV strings; listing,
 * creating, reading and deleting payment requests; sending reminders; looking up a wallet by
 * token; and two raw calls to caller-supplied paths. Typed calls return response DTOs that use
 * cases unwrap and map, while the delete and reminder calls return a Completable with no body.
 */
package app.wallet.network;

import com.braletix.coinsapp.core.wallet.data.network.request.CreatePaymentRequest;
import com.braletix.coinsapp.core.wallet.data.network.request.DecodeWalletAddressRequest;
import com.braletix.coinsapp.core.wallet.data.network.request.GenerateEmvRequest;
import com.braletix.coinsapp.core.wallet.data.network.response.DecodeWalletAddressResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.GenerateEmvResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.GetPaymentRequestsResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.PaymentRequestResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentApi {

    @POST("https://api.wallet.example/v4/wallets/emv-decode")
    io.reactivex.Observable<DecodeWalletAddressResponse> decodeWalletAddress(
            @retrofit2.http.Body DecodeWalletAddressRequest request
    );

    @POST("https://api.wallet.example/v4/wallets/emv-generate")
    io.reactivex.Observable<GenerateEmvResponse> generateEmv(
            @retrofit2.http.Body GenerateEmvRequest request
    );

    /**
     * page is always sent; a null status or role is omitted from the query string.
     */
    @GET("https://api.wallet.example/v1/payment-requests/")
    io.reactivex.Observable<GetPaymentRequestsResponse> getPaymentRequests(
            @Query("page") int page,
            @Query("status") String status,
            @Query("role") String role);

    @POST("https://api.wallet.example/v1/payment-requests/")
    io.reactivex.Observable<PaymentRequestResponse> createPaymentRequest(@retrofit2.http.Body CreatePaymentRequest body);

    /**
     * encoded=true inserts the value without URL-escaping, so a caller can pass a multi-segment
     * path with its slashes intact; the raw body comes back unparsed.
     */
    @PUT("{url}")
    io.reactivex.Observable<ResponseBody> updateUrl(@Path(encoded = true, value = "url") String url);

    /**
     * Both parts are inserted unescaped, so either may contain slashes.
     */
    @GET("{url}/{address}")
    io.reactivex.Observable<ResponseBody> fetchByAddress(
            @Path(encoded = true, value = "url") String url,
            @Path(encoded = true, value = "address") String address);

    /**
     * The token is a normal path segment, so Retrofit escapes characters such as slashes in it.
     */
    @GET("https://api.wallet.example/v3/wallets/{jwt}/")
    io.reactivex.Observable<DecodeWalletAddressResponse> getWalletByJwt(
            @Path("jwt") String jwt);

    @GET("https://api.wallet.example/v1/payment-requests/{id}/")
    io.reactivex.Observable<PaymentRequestResponse> getPaymentRequest(@Path("id") String paymentRequestId);

    @retrofit2.http.DELETE("https://api.wallet.example/v1/payment-requests/{id}/")
    io.reactivex.Completable deletePaymentRequest(@Path("id") String paymentRequestId);

    @POST("https://api.wallet.example/v1/payment-request-reminders/")
    io.reactivex.Completable sendReminders(@retrofit2.http.Body Map<String, String> body);
}
