/*
 * Holds the list of crypto accounts read from the "crypto-accounts" key. The list is null rather
 * than empty when the key is missing, so callers check for null before iterating.
 */
package com.braletix.coinsapp.core.wallet.data.network.response;

import com.braletix.coinsapp.core.wallet.data.network.CryptoAccountDto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCryptoAccountsResponse extends OutletCache {

    @SerializedName("crypto-accounts")
    public List<CryptoAccountDto> wallets;

    public List<CryptoAccountDto> getWallets() {
        return wallets;
    }

    public void setWallets(List<CryptoAccountDto> wallets) {
        this.wallets = wallets;
    }
}
