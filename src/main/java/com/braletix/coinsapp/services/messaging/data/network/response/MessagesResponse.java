package com.braletix.coinsapp.services.messaging.data.network.response;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The in-app inbox (v1/campaigns/inbox): its messages and how many are unread.
 */
public class MessagesResponse extends OutletCache {

    @SerializedName("messages")
    public List<Message> messages;

    @SerializedName("unread_count")
    public int unreadCount;

    public List<Message> getMessages() {
        return messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
