/*
 * Declares the Retrofit call that posts a transfer request body and returns the server's reply as
 * an RxJava Observable. The call sends one fixed request-ID header plus any extra headers the
 * caller supplies.
 */
package app.transfers.api;

import com.braletix.coinsapp.services.transfers.data.network.request.TransferRequestBody;
import com.braletix.coinsapp.services.transfers.data.network.response.TransferResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface TransferApi {

    /**
     * The absolute URL takes the place of the Retrofit base URL. The deviceId argument fills
     * X-Coins-Request-ID, and each entry in headers becomes one more request header.
     */
    @POST("https://api.wallet.example/v4/transfers/")
    Observable<TransferResponse> createTransfer(@Body TransferRequestBody body,
                                         @Header("X-Coins-Request-ID") String deviceId,
                                         @HeaderMap Map<String, String> headers);

}
