/*
 * Marks one inbox message as read by posting a read action for messageId.
 */
package app.messaging.inbox.usecase;

import com.braletix.coinsapp.services.messaging.data.network.request.MessageActionRequest;

import app.base.task.BaseRequest;
import app.messaging.inbox.api.MessagesApi;

import io.reactivex.Observable;

public class MarkMessageReadUseCase extends BaseRequest<Boolean> {
    public MessagesApi messagesApi;
    public String messageId;

    public MarkMessageReadUseCase(MessagesApi messagesApi) {
        this.messagesApi = messagesApi;
    }

    /**
     * messageId must be set before this runs; true is emitted only after the POST completes, and a
     * failure arrives as an error, never as false.
     */
    @Override
    public Observable<Boolean> createObservable() {
        return messagesApi.performAction(messageId, new MessageActionRequest("read"))
                .andThen(Observable.just(true));
    }
}
