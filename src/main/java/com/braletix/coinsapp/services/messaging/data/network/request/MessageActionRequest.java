/*
 * Request body that carries one action string, set through the constructor and read back with
 * getAction, on top of BaseRequest.
 */
package com.braletix.coinsapp.services.messaging.data.network.request;

import app.client.main.data.request.BaseRequest;

public class MessageActionRequest extends BaseRequest {

    public String action;

    public MessageActionRequest(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

}
