/*
 * Wraps a JSON response whose address-verifications array is mapped by @SerializedName to a list
 * of AddressVerificationDto. The field and its accessors are spelled addressVerfications, so
 * callers must use that exact name.
 */
package com.braletix.coinsapp.kyc.data.network.response;

import com.braletix.coinsapp.kyc.data.network.AddressVerificationDto;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetAddressVerificationResponse extends OutletCache {
    @SerializedName("address-verifications")
    public List<AddressVerificationDto> addressVerfications;

    public List<AddressVerificationDto> getAddressVerfications() {
        return addressVerfications;
    }

    public void setAddressVerfications(List<AddressVerificationDto> addressVerfications) {
        this.addressVerfications = addressVerfications;
    }
}
