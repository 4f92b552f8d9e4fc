/*
 * Wraps the token endpoint as a BaseRequest whose Observable emits only the user token string
 * taken from each response.
 */
package app.helpcenter.support;

import com.braletix.coinsapp.helpcenter.home.UserTokenResponse;

import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class UserTokenRequest extends BaseRequest<String> {
    public ZendeskTokenApi api;

    public UserTokenRequest(ZendeskTokenApi api)
    {
        this.api = api;
    }

    @Override
    public Observable<String> createObservable() {

        return api.fetchUserToken().map(UserTokenResponse::getUserToken);

    }
}
