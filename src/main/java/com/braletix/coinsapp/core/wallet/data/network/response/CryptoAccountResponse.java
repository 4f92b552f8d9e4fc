/*
 * Wraps one crypto account read from the "crypto-account" key. The Java field is named wallet, so
 * callers reach the account through getWallet.
 */
package com.braletix.coinsapp.core.wallet.data.network.response;

import com.braletix.coinsapp.core.wallet.data.network.CryptoAccountDto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class CryptoAccountResponse extends OutletCache {

    @SerializedName("crypto-account")
    public CryptoAccountDto wallet;

    public CryptoAccountDto getWallet() {
        return wallet;
    }

    public void setWallet(CryptoAccountDto wallet) {
        this.wallet = wallet;
    }
}
