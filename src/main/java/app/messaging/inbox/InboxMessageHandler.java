package app.messaging.inbox;

import com.braletix.coinsapp.services.messaging.data.network.response.Message;

import d.q.l_2;

import app.messaging.listener.MessageListener;
import messaging.inbox.InboxStore;

import java.util.List;

/**
 * Only the message listener is used here; an empty list sends nothing, and a null list would
 * throw.
 */
public class InboxMessageHandler {
    public l_2 router;
    public InboxStore inboxUseCase;
    public MessageListener messageListener;

    public InboxMessageHandler(l_2 router, InboxStore inboxUseCase, MessageListener messageListener) {
        this.router = router;
        this.messageListener = messageListener;
        this.inboxUseCase = inboxUseCase;
    }

    // only the first loaded message is passed on
    public void onMessagesLoaded(List<Message> messages) {
        if (!messages.isEmpty()) {
            messageListener.onMessage(messages.get(0));
        }
    }
}
