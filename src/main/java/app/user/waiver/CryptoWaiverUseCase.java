/*
 * Records that the user accepted the crypto waiver by sending a one-field update for userId, then
 * emits the waiver flag read back from the returned user, so the value reflects what the server
 * stored.
 */
package app.user.waiver;

import com.braletix.coinsapp.core.user.data.network.dto.UserDto;
import com.braletix.coinsapp.core.user.data.network.response.UserResponse;

import app.base.task.BaseRequest;
import app.user.network.UserApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CryptoWaiverUseCase extends BaseRequest<Boolean> {

    public final UserApi api;
    public String userId;

    public CryptoWaiverUseCase(UserApi api) {
        this.api = api;
    }

    @Override
    public Observable<Boolean> createObservable() {
        Map<String, String> payload = new HashMap<>();
        // The flag goes as the string "true" because the update body is a map of strings.
        payload.put("did_accept_crypto_waiver", String.valueOf(true));
        return api.updateUser(userId, payload)
                .map(UserResponse::getUser)
                .map(UserDto::didAcceptCryptoWaiver);
    }
}
