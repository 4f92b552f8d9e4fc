package app.helpcenter.support;

import com.braletix.coinsapp.helpcenter.home.UserTokenResponse;

import j.e.f_2;

import r.l0.o_2;

public interface ZendeskTokenApi {

    /**
     * Takes no parameters, and the full endpoint address is fixed in the annotation.
     */
    @o_2("https://api.wallet.example/v4/zendesk-support/usertoken")
    public f_2<UserTokenResponse> fetchUserToken();
}
