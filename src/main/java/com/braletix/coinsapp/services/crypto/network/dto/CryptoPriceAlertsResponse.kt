/*
 * Wraps the price alerts read from the JSON key alerts; extends OutletCache.
 */
package com.braletix.coinsapp.services.crypto.network.dto

import app.outlet.network.OutletCache
import com.google.gson.annotations.SerializedName

data class CryptoPriceAlertsResponse(
    @SerializedName("alerts") val alerts: List<CryptoPriceAlertDto>
): OutletCache()
