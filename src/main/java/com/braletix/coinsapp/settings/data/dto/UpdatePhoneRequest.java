/*
 * Request body holding a single phone number, which Gson serializes under the key phone.
 */
package com.braletix.coinsapp.settings.data.dto;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class UpdatePhoneRequest extends OutletDataSource {

    @SerializedName("phone")
    public final String phone;

    public UpdatePhoneRequest(String phone) {
        this.phone = phone;
    }
}
