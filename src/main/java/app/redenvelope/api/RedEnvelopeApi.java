/*
 * Retrofit interface for the red envelope endpoints, each with an absolute URL and an RxJava
 * Observable result. The hash redirect returns the raw response so callers can read the final URL,
 * and redemptions are created by POST and read back by id.
 */
package app.redenvelope.api;

import com.braletix.coinsapp.services.fendatia.data.network.response.FendaTiaPreviewResponse;
import com.braletix.coinsapp.services.fendatia.data.network.response.GetFendaTiaByTransactionIdResponse;
import com.braletix.coinsapp.services.fendatia.data.network.response.GetFendaTiaResponse;
import com.braletix.coinsapp.services.fendatia.data.network.response.RedeemFendaTiaResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RedEnvelopeApi {

    /**
     * Returns the raw Response rather than a parsed body, so the caller can read the URL of the
     * request that ended the redirect chain.
     */
    @GET("https://short.example/r/{hash}/")
    io.reactivex.Observable<Response<ResponseBody>> getHashRedirect(@Path("hash") String hash);

    @GET("https://backend.example/v3/red-envelopes/{id}")
    io.reactivex.Observable<GetFendaTiaResponse> getRedEnvelope(@Path("id") String envelopeId);

    /**
     * Sent as the transaction_id query parameter, for example ?transaction_id=42.
     */
    @GET("https://backend.example/v3/red-envelopes")
    io.reactivex.Observable<GetFendaTiaByTransactionIdResponse> getByTransactionId(@Query("transaction_id") String id);

    @GET("https://backend.example/v3/red-envelope-previews/{id}")
    io.reactivex.Observable<FendaTiaPreviewResponse> getPreview(@Path("id") String envelopeId);

    /**
     * The map is serialized as the JSON body by the configured converter.
     */
    @POST("https://backend.example/v3/red-envelope-redemptions")
    io.reactivex.Observable<RedeemFendaTiaResponse> redeem(@retrofit2.http.Body Map<String, String> fields);

    @GET("https://backend.example/v3/red-envelope-redemptions/{id}")
    io.reactivex.Observable<RedeemFendaTiaResponse> getRedemption(@Path("id") String redemptionId);
}
