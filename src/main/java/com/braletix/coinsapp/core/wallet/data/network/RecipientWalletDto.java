/*
 * Describes the wallet behind an address, as Gson fills it for DecodeWalletAddressResponse: the
 * address, an internal flag, a profile image, and a verified name, kind and time. Only isInternal
 * is a primitive, so a missing "is_internal" reads as false while any missing string stays null.
 * The verification time is kept as text with no date parsing.
 */
package com.braletix.coinsapp.core.wallet.data.network;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class RecipientWalletDto extends OutletDataSource {

    public String address;

    /**
     * The accessors are named isInternal and setInternal. The JSON key comes from this annotation,
     * not from those method names.
     */
    @SerializedName("is_internal")
    public boolean isInternal;

    @SerializedName("profile_image_url")
    public String profileImageUrl;

    @SerializedName("verified_at")
    public String verifiedAt;

    @SerializedName("verified_name")
    public String verifiedName;

    @SerializedName("verified_as")
    public String verifiedAs;

    public String getAddress() {
        return address;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getVerifiedAs() {
        return verifiedAs;
    }

    public String getVerifiedAt() {
        return verifiedAt;
    }

    public String getVerifiedName() {
        return verifiedName;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setAddress(String address) {
        this.address =  address;
    }

    public void setInternal(boolean isInternal) {
        this.isInternal = isInternal;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setVerifiedAs(String verifiedAs) {
        this.verifiedAs = verifiedAs;
    }

    public void setVerifiedAt(String verifiedAt) {
        this.verifiedAt = verifiedAt;
    }

    public void setVerifiedName(String verifiedName) {
        this.verifiedName = verifiedName;
    }

}
