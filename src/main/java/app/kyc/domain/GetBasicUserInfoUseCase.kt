/*
 * Fetches basic user info and maps the response's basicUserInfo collection into Profile objects.
 * Exceptions from the request reach the caller.
 */
package app.kyc.domain

import app.core.usecase.UseCase
import app.kyc.api.KycApi
import app.kyc.mapping.BasicUserInfoMapper
import app.verification.Profile

class GetBasicUserInfoUseCase(
	private val api: KycApi,
	private val transformer: BasicUserInfoMapper
) : UseCase<List<Profile>>() {

	override suspend fun getResult(): List<Profile> {
		return api.getBasicUserInfo().run {
			transformer.mapList(basicUserInfo)
		}
	}
}
