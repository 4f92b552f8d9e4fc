/*
 * Gson-mapped response to saving basic user info, holding the single saved DTO under the
 * "basic-user-info" key.
 */
package com.braletix.coinsapp.kyc.data.network.response

import app.outlet.network.OutletCache
import com.braletix.coinsapp.kyc.data.network.BasicUserInfoDto
import com.google.gson.annotations.SerializedName

data class SaveBasicUserInfoResponse(
    @SerializedName("basic-user-info")
    val basicUserInfo: BasicUserInfoDto
) : OutletCache()
