/*
 * Saves the KycVerification set in idVerification. It maps it to a DTO and posts it, then hands
 * the response's idVerification and the original object to fillIdVerification. It returns the
 * original object, not a new one.
 */
package app.kyc.domain

import app.core.usecase.UseCase
import app.kyc.api.KycApi
import app.kyc.mapping.IdVerificationMapper
import app.verification.KycVerification

class SaveIdVerificationUseCase(
	private val api: KycApi,
	private val transformer: IdVerificationMapper
) : UseCase<KycVerification>() {

	var idVerification: KycVerification? = null

	override suspend fun getResult(): KycVerification {
		// If nothing was set, a fresh KycVerification is returned without calling the API.
		val verification = idVerification ?: return KycVerification()
		return transformer.toDto(verification).run {
			api.saveIdVerification(this).run {
				// idVerification resolves to the response's property here
				transformer.fillIdVerification(idVerification, verification)
			}
			verification
		}
	}
}
