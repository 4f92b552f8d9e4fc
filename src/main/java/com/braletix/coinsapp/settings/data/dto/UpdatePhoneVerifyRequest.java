package com.braletix.coinsapp.settings.data.dto;

import app.outlet.network.OutletDataSource;
import f.l.c.b0.c_2;

public class UpdatePhoneVerifyRequest extends OutletDataSource {

    /**
     * Unlike verificationCode, phone has no c_2 annotation.
     */
    public final String phone;

    @c_2("verification_code")
    public final String verificationCode;

    public UpdatePhoneVerifyRequest(String phone, String verificationCode) {
        this.phone = phone;
        this.verificationCode = verificationCode;
    }
}
