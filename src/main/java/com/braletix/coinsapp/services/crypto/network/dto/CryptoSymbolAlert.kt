/*
 * Holds per-symbol alert counts read from JSON; only enabledAlerts is var, so enable and disable
 * change it in place while disabledAlerts stays fixed.
 */
package com.braletix.coinsapp.services.crypto.network.dto

import app.outlet.network.OutletDataSource
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CryptoSymbolAlert(
    val symbol: String,
    @SerializedName("enabled_alerts") var enabledAlerts: Int,
    @SerializedName("disabled_alerts") val disabledAlerts: Int
): OutletDataSource(), Serializable {

    /**
     * Sets the enabled count to zero without adding it to disabledAlerts.
     */
    fun disable() {
        enabledAlerts = 0
    }

    fun enable() {
        enabledAlerts += 1
    }

    /**
     * Matches by prefix and suffix, so symbol BTCUSD matches BTC and USD.
     */
    fun isForCurrencyPair(fromCurrencyIso: String, toCurrencyIso: String) =
        symbol.startsWith(fromCurrencyIso) && symbol.endsWith(toCurrencyIso)
}
