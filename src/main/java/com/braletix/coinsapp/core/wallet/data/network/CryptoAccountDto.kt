/*
 * Describes one crypto account: only id comes through the constructor, and every other field is a
 * mutable property filled from the snake_case JSON key named in its annotation.
 */
package com.braletix.coinsapp.core.wallet.data.network

import app.outlet.network.OutletDataSource
import com.google.gson.annotations.SerializedName

data class CryptoAccountDto(
    val id: String
) : OutletDataSource() {
    var name: String? = null
    var currency: String? = null
    /**
     * Balance and pending balance stay as text and are never parsed into numbers here.
     */
    var balance: String? = null
    @SerializedName("pending_balance")
    var pendingBalance: String? = null
    @SerializedName("can_receive")
    var canReceive: Boolean = false
    @SerializedName("can_use")
    var canUse: Boolean = false

    @SerializedName("default_address")
    var defaultAddress: String? = null

	@SerializedName("total_received")
	var totalReceived: String? = null

	@SerializedName("is_internalcoin")
	var isInternalCoin: Boolean = false
}
