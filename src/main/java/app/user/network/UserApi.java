package app.user.network;

import com.braletix.coinsapp.core.user.data.network.response.UserResponse;

import j.e.f_2;

import java.util.Map;

import r.l0.p_2;
import r.l0.s_2;

public interface UserApi {

    /**
     * Updates the user with the given id from a body where every value is a string.
     */
    @p_2("https://api.wallet.example/v3/users/{id}/")
    f_2<UserResponse> updateUser(
            @s_2("id") String userId,
            @r.l0.a Map<String, String> body);
}
