/*
 * Gson-mapped response body that carries one identity verification under "identity-verification"
 * and a list of them under "identity-verifications".
 */
package com.braletix.coinsapp.kyc.data.network.response

import app.outlet.network.OutletCache
import com.braletix.coinsapp.kyc.data.network.IdVerificationDto
import com.google.gson.annotations.SerializedName

data class IdVerificationResponse(
    @SerializedName("identity-verification")
    val idVerification: IdVerificationDto,
    @SerializedName("identity-verifications")
    val idVerifications: List<IdVerificationDto>
) : OutletCache()
