/*
 * Wraps ZendeskApi's token call as a BaseRequest and maps the response down to its user token, so
 * subscribers receive only the token string.
 */
package app.support.ticket;

import com.braletix.coinsapp.core.zendesk.data.network.response.ZendeskResponse;

import app.base.task.BaseRequest;
import app.support.api.ZendeskApi;

import io.reactivex.Observable;

public class ZendeskTokenLoader extends BaseRequest<String> {

    public final ZendeskApi api;

    public ZendeskTokenLoader(ZendeskApi api) {
        this.api = api;
    }

    @Override
    public Observable<String> createObservable() {
        return api.fetchUserToken()
                .map(ZendeskResponse::getUserToken);
    }
}
