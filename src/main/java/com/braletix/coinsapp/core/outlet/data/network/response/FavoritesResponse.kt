/*
 * Holds the favorite sell orders decoded from the JSON key "favorite-sell-orders", whose
 * hyphenated name needs the explicit mapping.
 */
package com.braletix.coinsapp.core.outlet.data.network.response

import com.braletix.coinsapp.core.outlet.data.network.FavoriteSellOrderDto
import com.google.gson.annotations.SerializedName
import app.outlet.network.OutletCache

data class FavoritesResponse(
	@SerializedName("favorite-sell-orders")
	val favoriteSellOrders: List<FavoriteSellOrderDto>
) : OutletCache()
