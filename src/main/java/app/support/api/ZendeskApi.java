/*
 * Declares a Retrofit POST call that returns the support user token response as an RxJava
 * Observable.
 */
package app.support.api;

import com.braletix.coinsapp.core.zendesk.data.network.response.ZendeskResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface ZendeskApi {
    @POST("https://api.wallet-app.example/v4/zendesk-support/usertoken")
    Observable<ZendeskResponse> fetchUserToken();
}
