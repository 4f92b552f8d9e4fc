/*
 * Fetches one payout outlet by outletId with optional expand, sends no region, and maps the
 * response's outlet to an Outlet.
 */
package app.outlet.details

import app.core.usecase.UseCase
import app.mapper.OutletMapper
import app.model.outlet.Outlet
import app.outlet.api2.OutletApi

class GetPayoutOutletDetailsUseCase(
    private val api: OutletApi,
    private val transformer: OutletMapper
) : UseCase<Outlet>() {

    var outletId: String? = null

    var expand: String? = null

    override suspend fun getResult(): Outlet {
        val result = api.getOutletDetails(outletId, expand, null)
        return transformer.map(result.outlet)
    }
}
