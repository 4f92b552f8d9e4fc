/*
 * Wraps a single CryptoExchangeDto read from the "crypto-exchange" key. That key uses a hyphen,
 * while the keys inside the exchange object use underscores.
 */
package com.braletix.coinsapp.core.wallet.data.network.response;

import com.braletix.coinsapp.core.wallet.data.network.CryptoExchangeDto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class CryptoExchangeResponse extends OutletCache {

    @SerializedName("crypto-exchange")
    public CryptoExchangeDto cryptoExchange;

    public CryptoExchangeDto getCryptoExchange() {
        return cryptoExchange;
    }

    public void setCryptoExchange(CryptoExchangeDto cryptoExchange) {
        this.cryptoExchange = cryptoExchange;
    }
}
