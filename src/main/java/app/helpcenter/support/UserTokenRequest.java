package app.helpcenter.support;

import com.braletix.coinsapp.helpcenter.home.UserTokenResponse;

import app.base.task.BaseRequest;

import j.e.f_2;

/**
 * Yields the user token string from the token endpoint rather than the whole response.
 */
public class UserTokenRequest extends BaseRequest<String> {
    public ZendeskTokenApi api;

    public UserTokenRequest(ZendeskTokenApi api)
    {
        this.api = api;
    }

    @Override
    public f_2<String> createObservable() {

        return api.fetchUserToken().e(UserTokenResponse::getUserToken);

    }
}
