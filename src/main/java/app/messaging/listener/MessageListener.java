/*
 * Receives a single inbox message, as forwarded by InboxMessageHandler.
 */
package app.messaging.listener;

import com.braletix.coinsapp.services.messaging.data.network.response.Message;

public interface MessageListener {
    void onMessage(Message message);
}
