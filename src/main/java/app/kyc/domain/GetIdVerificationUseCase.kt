/*
 * Loads identity verifications from the API and maps the response's idVerifications list into
 * KycVerification objects. A network or parsing failure passes straight out of getResult.
 */
package app.kyc.domain

import app.core.usecase.UseCase
import app.kyc.api.KycApi
import app.kyc.mapping.IdVerificationMapper
import app.verification.KycVerification

class GetIdVerificationUseCase(
        private val api: KycApi,
        private val transformer: IdVerificationMapper
) : UseCase<List<KycVerification>>() {

    override suspend fun getResult(): List<KycVerification> {
        return api.getIdVerification().run {
            transformer.mapList(idVerifications)
        }
    }
}
