/*
 * Passes loaded inbox messages on to a MessageListener. The lifecycle owner and InboxViewModel are
 * stored next to the listener, but the method shown does not use them. It forwards the first
 * message directly.
 */
package app.messaging.inbox;

import com.braletix.coinsapp.services.messaging.data.network.response.Message;

import androidx.lifecycle.LifecycleOwner;

import app.messaging.listener.MessageListener;
import messaging.inapp.InboxViewModel;

import java.util.List;

public class InboxMessageHandler {
    public LifecycleOwner lifecycleOwner;
    public InboxViewModel inboxViewModel;
    public MessageListener messageListener;

    public InboxMessageHandler(LifecycleOwner lifecycleOwner, InboxViewModel inboxViewModel, MessageListener messageListener) {
        this.lifecycleOwner = lifecycleOwner;
        this.messageListener = messageListener;
        this.inboxViewModel = inboxViewModel;
    }

    // only the first loaded message is passed on
    public void onMessagesLoaded(List<Message> messages) {
        // An empty list sends nothing, and a null list throws.
        if (!messages.isEmpty()) {
            messageListener.onMessage(messages.get(0));
        }
    }
}
