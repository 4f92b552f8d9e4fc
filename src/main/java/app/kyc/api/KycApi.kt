/*
 * Retrofit interface for the KYC backend. Every call is a suspend function with an absolute URL,
 * which Retrofit uses as it stands instead of the base URL. It covers two resources, basic user
 * info and identity verifications, each with a GET to read, a POST to save and a POST to its
 * complete/ endpoint. The complete calls return Any, so callers are not tied to any body shape.
 */
package app.kyc.api

import com.braletix.coinsapp.kyc.data.network.BasicUserInfoDto
import com.braletix.coinsapp.kyc.data.network.IdVerificationDto
import com.braletix.coinsapp.kyc.data.network.response.BasicUserInfoResponse
import com.braletix.coinsapp.kyc.data.network.response.IdVerificationResponse
import com.braletix.coinsapp.kyc.data.network.response.SaveBasicUserInfoResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface KycApi {
	@GET("https://api.wallet.example/v4/basic-user-info/")
	suspend fun getBasicUserInfo(): BasicUserInfoResponse

	@GET("https://api.wallet.example/v4/identity-verifications/")
	suspend fun getIdVerification(): IdVerificationResponse

	@POST("https://api.wallet.example/v4/basic-user-info/")
	suspend fun saveBasicUserInfo(@Body basicUserInfoDto: BasicUserInfoDto): SaveBasicUserInfoResponse

	@POST("https://api.wallet.example/v4/identity-verifications/")
	suspend fun saveIdVerification(@Body dto: IdVerificationDto): IdVerificationResponse

	@POST("https://api.wallet.example/v4/identity-verifications/complete/")
	suspend fun completeIdVerification(): Any

	@POST("https://api.wallet.example/v4/basic-user-info/complete/")
	suspend fun completeBasicUserInfo(): Any
}
