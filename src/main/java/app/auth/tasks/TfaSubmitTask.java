/*
 * Submits a two-factor access code and emits the token from the response. scope and accessCode are
 * read when createObservable builds the form map, not at subscription, so they must be set before
 * that call.
 */
package app.auth.tasks;

import com.braletix.coinsapp.common.data.network.response.SubmitTfaResponse;

import app.base.task.BaseRequest;
import app.mission.api.TfaApi;

import io.reactivex.Observable;

import java.util.HashMap;

public class TfaSubmitTask extends BaseRequest<String> {
  public final TfaApi api;
  public String accessCode;
  public String scope;

  public TfaSubmitTask(TfaApi api) {
    this.api = api;
  }

  @Override
  public Observable<String> createObservable() {
    // The double-brace initialiser creates an anonymous HashMap subclass that refers back to this
    // task. device_type is always mobile.
    return api.submitTfa(new HashMap<String, String>() {{
      put("device_type", "mobile");
      put("scope", scope);
      put("access_code", accessCode);
    }})
      .map(new io.reactivex.functions.Function<SubmitTfaResponse, String>() {
        @Override
        public String apply(SubmitTfaResponse response) {
          return response.getToken();
        }
      });
  }
}
