package app.messaging.inbox.usecase;

import com.braletix.coinsapp.services.messaging.data.network.request.MessageActionRequest;

import app.base.task.BaseRequest;
import app.messaging.inbox.api.MessagesApi;

import j.e.f_2;

public class MarkMessageReadUseCase extends BaseRequest<Boolean> {
    public MessagesApi messagesApi;
    /**
     * Must be set before the request is built, since it is read inside createObservable.
     */
    public String messageId;

    public MarkMessageReadUseCase(MessagesApi messagesApi) {
        this.messagesApi = messagesApi;
    }

    @Override
    public f_2<Boolean> createObservable() {
        // Once the action completes, this emits true.
        return messagesApi.performAction(messageId, new MessageActionRequest("read"))
                .a(f_2.d(true));
    }
}
