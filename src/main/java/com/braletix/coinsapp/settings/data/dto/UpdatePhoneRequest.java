package com.braletix.coinsapp.settings.data.dto;

import app.outlet.network.OutletDataSource;
import f.l.c.b0.c_2;

/**
 * Carries only the phone number; this request has no verification code.
 */
public class UpdatePhoneRequest extends OutletDataSource {

    @c_2("phone")
    public final String phone;

    public UpdatePhoneRequest(String phone) {
        this.phone = phone;
    }
}
