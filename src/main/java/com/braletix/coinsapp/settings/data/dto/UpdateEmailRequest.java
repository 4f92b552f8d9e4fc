/*
 * Request body carrying an email and, optionally, a verification code, serialized by Gson as email
 * and verification_code; the one-argument constructor leaves the code null.
 */
package com.braletix.coinsapp.settings.data.dto;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class UpdateEmailRequest extends OutletDataSource {

    @SerializedName("email")
    public final String email;

    @SerializedName("verification_code")
    public final String verificationCode;

    public UpdateEmailRequest(String email, String verificationCode) {
        this.email = email;
        this.verificationCode = verificationCode;
    }

    public UpdateEmailRequest(String email) {
        this.email = email;
        this.verificationCode = null;
    }
}
