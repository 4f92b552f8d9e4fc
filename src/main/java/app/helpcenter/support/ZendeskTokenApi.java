/*
 * Retrofit interface with one POST call returning the user-token response as an RxJava Observable.
 */
package app.helpcenter.support;

import com.braletix.coinsapp.helpcenter.home.UserTokenResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface ZendeskTokenApi {

    @POST("https://api.wallet.example/v4/zendesk-support/usertoken")
    public Observable<UserTokenResponse> fetchUserToken();
}
