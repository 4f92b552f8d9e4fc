package com.braletix.coinsapp.common.data.network.response

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject
import app.outlet.network.OutletCache

/**
 * Data class holding the policy data of a response
 *
 * @param [bucketUrl] The URL of the bucket
 * @param [formData] The form data of the policy
 *
 * @see OutletCache
 *
 */
data class PolicyDataResponse(

    @SerializedName("bucket_url")
    val bucketUrl: String,

    @SerializedName("form_data")
    val formData: JsonObject,

    ) : OutletCache()
