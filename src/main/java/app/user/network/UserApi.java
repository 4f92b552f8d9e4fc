/*
 * Retrofit definition for updating a user: a PUT to the user's path whose body is a flat map of
 * string fields, returning the updated user response.
 */
package app.user.network;

import com.braletix.coinsapp.core.user.data.network.response.UserResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserApi {

    @PUT("https://api.wallet.example/v3/users/{id}/")
    Observable<UserResponse> updateUser(
            @Path("id") String userId,
            @retrofit2.http.Body Map<String, String> body);
}
