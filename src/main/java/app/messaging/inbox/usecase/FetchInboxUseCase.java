/*
 * Loads the inbox through MessagesApi.fetchInbox and emits only the message list taken from the
 * response.
 */
package app.messaging.inbox.usecase;

import com.braletix.coinsapp.services.messaging.data.network.response.Message;
import com.braletix.coinsapp.services.messaging.data.network.response.MessagesResponse;

import app.base.task.BaseRequest;
import app.messaging.inbox.api.MessagesApi;

import io.reactivex.Observable;

import java.util.List;

public class FetchInboxUseCase extends BaseRequest<List<Message>> {
    public MessagesApi messagesApi;

    public FetchInboxUseCase(MessagesApi messagesApi) {
        this.messagesApi = messagesApi;
    }

    @Override
    public Observable<List<Message>> createObservable() {
        // An error from the request passes through the map unchanged, and then no list is emitted.
        return messagesApi.fetchInbox()
                .map(MessagesResponse::getMessages);
    }
}
