/*
 * Posts to the identity-verification complete endpoint and ignores the reply.
 */
package app.kyc.domain

import app.core.usecase.CompletableUseCase
import app.kyc.api.KycApi

class CompleteIdVerificationUseCase(private val api: KycApi) : CompletableUseCase() {

	override suspend fun runAsync() {
		api.completeIdVerification()
	}
}
