/*
 * Loads favorite sell orders, optionally narrowed by outletType, and maps them to Transaction
 * models.
 */
package app.outlet.details

import app.core.usecase.UseCase
import app.model.favorite.Transaction
import app.outlet.api2.OutletApi
import app.outlet.favorite.FavoriteSellOrderMapper

class GetFavoriteSellOrderUseCase(
    private val api: OutletApi,
    private val transformer: FavoriteSellOrderMapper
) : UseCase<List<Transaction>>() {

    /**
     * Only the first page of up to 150 entries is requested, so any favorites past 150 are not
     * returned.
     */
    private val page = 1
    private val perPage = 150

    var outletType: String? = null

    override suspend fun getResult(): List<Transaction> {
        val result = api.getFavoriteSellOrders(outletType, page, perPage)
        return transformer.mapList(result.favoriteSellOrders)
    }
}
