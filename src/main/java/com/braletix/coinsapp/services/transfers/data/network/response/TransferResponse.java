/*
 * Wrapper for a response whose body holds one transfer under the "transfer" key, which Gson maps
 * into a TransferDto.
 */
package com.braletix.coinsapp.services.transfers.data.network.response;

import com.braletix.coinsapp.services.transfers.data.network.TransferDto;
import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class TransferResponse extends OutletCache {

    @SerializedName("transfer")
    public TransferDto transfer;

    public TransferDto getTransfer() {
        return transfer;
    }

    public void setTransfer(TransferDto transfer) {
        this.transfer = transfer;
    }
}
