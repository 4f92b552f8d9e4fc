/*
 * Lists mobile-load payout outlets whose provider region is PH, optionally narrowed by region, and
 * maps them to Outlet models. At most one page of 150 is fetched.
 */
package app.outlet.details

import app.core.usecase.UseCase
import app.mapper.OutletMapper
import app.model.outlet.Outlet
import app.outlet.api2.OutletApi

class GetOutletsByCountryCodeUseCase(
    private val api: OutletApi,
    private val transformer: OutletMapper
) : UseCase<List<Outlet>>() {

    private val perPage = 150
    private val providerRegion = "PH"
    private val outletCategory = "mobile-load"

    /**
     * When region is null, the region parameter is left out of the request.
     */
    var region: String? = null

    override suspend fun getResult(): List<Outlet> {
        val result = api.getPayoutOutlets(
            uiView = null,
            outletCategory = outletCategory,
            providerRegion = providerRegion,
            expand = null,
            perPage = perPage,
            region = region,
            lang = null
        )
        return transformer.mapList(result.outlets)
    }
}
