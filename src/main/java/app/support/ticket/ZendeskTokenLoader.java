package app.support.ticket;

import com.braletix.coinsapp.core.zendesk.data.network.response.ZendeskResponse;

import app.base.task.BaseRequest;
import app.support.api.ZendeskApi;

import j.e.f_2;

/**
 * Emits only the user token string from the support token response.
 */
public class ZendeskTokenLoader extends BaseRequest<String> {

    public final ZendeskApi api;

    public ZendeskTokenLoader(ZendeskApi api) {
        this.api = api;
    }

    @Override
    public f_2<String> createObservable() {
        return api.fetchUserToken()
                .e(ZendeskResponse::getUserToken);
    }
}
