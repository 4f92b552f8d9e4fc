package com.braletix.coinsapp.settings.data.dto;

import app.outlet.network.OutletDataSource;
import f.l.c.b0.c_2;

public class UpdateEmailRequest extends OutletDataSource {

    @c_2("email")
    public final String email;

    @c_2("verification_code")
    public final String verificationCode;

    /**
     * Use this form to send the email together with the code that confirms it.
     */
    public UpdateEmailRequest(String email, String verificationCode) {
        this.email = email;
        this.verificationCode = verificationCode;
    }

    /**
     * verificationCode stays null, for the request that only submits the email.
     */
    public UpdateEmailRequest(String email) {
        this.email = email;
        this.verificationCode = null;
    }
}
