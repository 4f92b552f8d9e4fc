/*
 * Holds one price alert as Gson reads it from JSON, where SerializedName maps the snake_case keys;
 * it extends OutletDataSource and is Serializable.
 */
package com.braletix.coinsapp.services.crypto.network.dto

import app.outlet.network.OutletDataSource
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

data class CryptoPriceAlertDto(
    val id: String?,
    val symbol: String,
    val direction: String,
    val price: BigDecimal?,
    val percent: String?,
    val type: String,
    @SerializedName("run_once") val runOnce: Boolean,
    @SerializedName("cooldown_in_seconds") val cooldown: Number,
    @SerializedName("window_in_seconds") val window: Number,
    val status: String
): OutletDataSource(), Serializable
