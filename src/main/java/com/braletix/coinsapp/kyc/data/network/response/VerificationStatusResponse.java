/*
 * Wraps a JSON response whose verification-status array Gson reads, via @SerializedName, into a
 * list of VerificationStatusDto. The list is null if the key is absent and empty for an empty
 * array.
 */
package com.braletix.coinsapp.kyc.data.network.response;

import com.braletix.coinsapp.kyc.data.network.VerificationStatusDto;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VerificationStatusResponse extends OutletCache {
    @SerializedName("verification-status")
    public List<VerificationStatusDto> verificationStatus;

    public List<VerificationStatusDto> getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(List<VerificationStatusDto> verificationStatus) {
        this.verificationStatus = verificationStatus;
    }
}
