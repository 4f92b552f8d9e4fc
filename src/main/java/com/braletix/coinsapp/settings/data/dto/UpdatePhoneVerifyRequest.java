/*
 * Request body pairing a phone number with a verification code, the code serialized by Gson under
 * verification_code; both fields are final and set once in the constructor.
 */
package com.braletix.coinsapp.settings.data.dto;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class UpdatePhoneVerifyRequest extends OutletDataSource {

    /**
     * Unlike verificationCode, phone has no @SerializedName annotation.
     */
    public final String phone;

    @SerializedName("verification_code")
    public final String verificationCode;

    public UpdatePhoneVerifyRequest(String phone, String verificationCode) {
        this.phone = phone;
        this.verificationCode = verificationCode;
    }
}
