/*
 * Declares two form-encoded POSTs for two-factor login. requestAccessCode posts one tfa_type field
 * and only signals completion or error. submitTfa sends a map of fields and returns the parsed
 * response.
 */
package app.mission.api;

import com.braletix.coinsapp.common.data.network.response.SubmitTfaResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TfaApi {

  @POST("https://api.wallet.example/v5/tfa/access-code")
  @FormUrlEncoded
  Completable requestAccessCode(@Field("tfa_type") String tfaType);

  /**
   * Each map entry becomes one form field. TfaSubmitTask fills device_type, scope and access_code.
   */
  @POST("https://api.wallet.example/v5/jwt/tfa")
  @FormUrlEncoded
  Observable<SubmitTfaResponse> submitTfa(
      @FieldMap Map<String, String> tfaPayload
  );
}
