/*
 * Looks up payout outlets for a phone number, sent with recipient type msisdn, and maps the first
 * match to an Outlet.
 */
package app.outlet.details

import app.core.usecase.UseCase
import app.mapper.OutletMapper
import app.model.outlet.Outlet
import app.outlet.api2.OutletApi

class GetOutletFromNumberUseCase(
    private val api: OutletApi,
    private val transformer: OutletMapper
) : UseCase<Outlet>() {

    var recipientInfo: String? = null

    private val recipientType = "msisdn"

    override suspend fun getResult(): Outlet {
        val result = api.getOutletsByRecipient(recipientType, recipientInfo)
        // An empty result becomes a user-facing error. When several outlets match, only the first
        // is used.
        if (result.outlets.isEmpty()) throw Exception("We are unable to load this number. Please try a different number.")
        return transformer.map(result.outlets.first())
    }

}
