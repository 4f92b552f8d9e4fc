/*
 * Holds an address answer: the address, a second cashAddr form, an internal flag and a reference
 * object, all filled by Gson from JSON. The reference carries one further string.
 */
package com.braletix.coinsapp.core.wallet.data.network.response;

import app.outlet.network.OutletCache;
import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class WalletAddressResponse extends OutletCache {

    public String address;
    /**
     * cashAddr has no annotation, so under Gson's default policy its key is the Java name. Its
     * setter is named setCashAddress, not setCashAddr.
     */
    public String cashAddr;

    @SerializedName("is_internal")
    public boolean isInternal;

    public Reference reference;

    public String getAddress() {
        return address;
    }

    public String getCashAddr() {
        return cashAddr;
    }

    public Reference getReference() {
        return reference;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCashAddress(String cashAddress) {
        this.cashAddr = cashAddress;
    }

    public void setInternal(boolean isInternal) {
        this.isInternal = isInternal;
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public static class Reference extends OutletDataSource {

        /**
         * The JSON key is crypto_account_default_address even though the field is named
         * internalId. The annotation, not the Java name, decides which value is read.
         */
        @SerializedName("crypto_account_default_address")
        public String internalId;

        public String getInternalId() {
            return internalId;
        }

        public void setInternalId(String internalId) {
            this.internalId = internalId;
        }
    }
}
