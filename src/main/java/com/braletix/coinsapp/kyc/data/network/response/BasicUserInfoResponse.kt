/*
 * Gson-mapped response body whose "basic-user-info" JSON key holds a list of basic user info DTOs.
 */
package com.braletix.coinsapp.kyc.data.network.response

import app.outlet.network.OutletCache
import com.braletix.coinsapp.kyc.data.network.BasicUserInfoDto
import com.google.gson.annotations.SerializedName

data class BasicUserInfoResponse(
    @SerializedName("basic-user-info")
    val basicUserInfo: List<BasicUserInfoDto>
) : OutletCache()
