/*
 * Wraps the per-symbol alert counts read from the JSON key symbols; extends OutletCache.
 */
package com.braletix.coinsapp.services.crypto.network.dto

import app.outlet.network.OutletCache
import com.google.gson.annotations.SerializedName

data class CryptoSymbolAlertsResponse(
    @SerializedName("symbols") val symbols: List<CryptoSymbolAlert>
): OutletCache()
