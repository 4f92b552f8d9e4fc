/*
 * Retrofit endpoints for changing the phone number and email address and for cancelling a pending
 * change. Each returns a Completable, so callers learn only success or failure and no response
 * body is read.
 */
package app.settings.network;

import com.braletix.coinsapp.settings.data.dto.UpdateEmailRequest;
import com.braletix.coinsapp.settings.data.dto.UpdatePhoneRequest;
import com.braletix.coinsapp.settings.data.dto.UpdatePhoneVerifyRequest;

import io.reactivex.Completable;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SettingsApi {

    @POST("https://api.wallet.example/v5/settings/phone")
    Completable requestPhoneUpdate(@retrofit2.http.Body UpdatePhoneRequest body);

    @POST("https://api.wallet.example/v5/settings/phone/verify")
    Completable verifyPhoneUpdate(@retrofit2.http.Body UpdatePhoneVerifyRequest body);

    /**
     * Both path values are substituted into the URL, and the request carries a fixed NoAuth header
     * set to true.
     */
    @retrofit2.http.DELETE("https://api.wallet.example/v5/settings/{type}/update-requests/{request_id}")
    @Headers("NoAuth: true")
    Completable cancelUpdateRequest(@Path("type") String type, @Path("request_id") String requestId);

    @POST("https://api.wallet.example/v5/settings/email")
    Completable requestEmailVerify(@retrofit2.http.Body UpdateEmailRequest body);

    /**
     * Takes the same body type as requestEmailVerify; only the endpoint differs.
     */
    @POST("https://api.wallet.example/v5/settings/email/verify")
    Completable updateEmail(@retrofit2.http.Body UpdateEmailRequest body);
}
