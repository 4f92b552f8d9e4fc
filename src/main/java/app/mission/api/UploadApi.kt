/*
 * Retrofit endpoints for a two-step upload: first fetch a policy, then post the multipart form to
 * the URL that policy returns.
 */
package app.mission.api

import com.braletix.coinsapp.common.data.network.response.PolicyDataResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url

interface UploadApi {

    @GET("https://api.wallet.example/v3/s3-upload-policy/")
    suspend fun getUploadPolicy(
        @Query("encryption") encryption: Boolean,
        @Query("target") targetLink: String?,
        @Query("filename") filename: String?
    ): PolicyDataResponse

    @Multipart
    @Headers("NoAuth: true")
    @POST
    suspend fun uploadFile(
        @Url url: String?,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody?>?,
        @Part file: MultipartBody.Part?
    )
}
