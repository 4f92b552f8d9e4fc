/*
 * Retrofit endpoints for the campaign inbox: a GET that loads the inbox and a POST that sends an
 * action for a single message, with the message id filled into the path.
 */
package app.messaging.inbox.api;

import com.braletix.coinsapp.services.messaging.data.network.request.MessageActionRequest;
import com.braletix.coinsapp.services.messaging.data.network.response.MessagesResponse;

import io.reactivex.Completable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MessagesApi {
    @GET("v1/campaigns/inbox")
    io.reactivex.Observable<MessagesResponse> fetchInbox();

    @POST("v1/campaigns/inbox/{message_id}/actions")
    Completable performAction(@Path("message_id") String messageId,
                                                 @retrofit2.http.Body MessageActionRequest request);
}
