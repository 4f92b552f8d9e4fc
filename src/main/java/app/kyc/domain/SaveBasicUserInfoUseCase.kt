/*
 * Saves the Profile set in basicUserInfo. It maps the profile to a DTO and posts it, then passes
 * the response's basicUserInfo and the profile to fillUserInfo. It returns that same profile
 * object.
 */
package app.kyc.domain

import app.core.usecase.UseCase
import app.kyc.api.KycApi
import app.kyc.mapping.BasicUserInfoMapper
import app.verification.Profile

class SaveBasicUserInfoUseCase(
	private val api: KycApi,
	private val transformer: BasicUserInfoMapper
) : UseCase<Profile>() {

	var basicUserInfo: Profile? = null

	override suspend fun getResult(): Profile {
		// If nothing was set, an empty Profile is returned and no request is made.
		val profile = basicUserInfo ?: return Profile()
		return transformer.toDto(profile).run {
			api.saveBasicUserInfo(this).run {
				// basicUserInfo resolves to the response's property here
				transformer.fillUserInfo(basicUserInfo, profile)
			}
			profile
		}
	}
}
