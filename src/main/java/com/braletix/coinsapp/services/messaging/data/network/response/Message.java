/*
 * Gson-mapped message payload: three of the five public string fields take their JSON keys from
 * @SerializedName, the others match by field name, and plain getters return each value;
 * Serializable lets a whole instance be put into Intent extras or Bundles.
 */
package com.braletix.coinsapp.services.messaging.data.network.response;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message extends OutletDataSource implements Serializable{

    public String id;

    @SerializedName("button_text")
    public String buttonText;

    public String title;

    @SerializedName("message_template")
    public String messageTemplate;

    @SerializedName("android_deep_link")
    public String deepLink;

    public String getButtonText() {
        return buttonText;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getId() {
        return id;
    }

    public String getMessageTemplate() {
        return messageTemplate;
    }

    public String getTitle() {
        return title;
    }

}
