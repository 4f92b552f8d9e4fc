package app.support.api;

import com.braletix.coinsapp.core.zendesk.data.network.response.ZendeskResponse;

import j.e.f_2;

import r.l0.o_2;

public interface ZendeskApi {
    /**
     * Returns the support user token response; ZendeskTokenLoader takes the token string from it.
     */
    @o_2("https://api.wallet-app.example/v4/zendesk-support/usertoken")
    f_2<ZendeskResponse> fetchUserToken();
}
