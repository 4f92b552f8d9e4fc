/*
 * Declares one POST that validates a user activity from a form-style map and reports only
 * completion or error.
 */
package app.useractivity.api;

import io.reactivex.Completable;

import java.util.Map;

import retrofit2.http.POST;

public interface ValidateActivityApi {
    @POST("https://api.exchange.example/v4/user-activities/validate")
    Completable validateActivity(@retrofit2.http.Body Map<String, String> body);
}
