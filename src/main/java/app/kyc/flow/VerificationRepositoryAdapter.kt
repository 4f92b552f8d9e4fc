/*
 * Implements RequestCallbacks by handing each call and its listener unchanged to the viewModel:
 * observeStatus to getIdVerification, submit to saveIdVerification, and load to
 * completeIdVerification.
 */
package app.kyc.flow

import app.network.callback.RequestCallbacks
import app.verification.KycVerification

class VerificationRepositoryAdapter(val viewModel: VerificationViewModel) : RequestCallbacks {

    override fun observeStatus(callback: RequestCallbacks.ErrorListener) {
        viewModel.getIdVerification(callback)
    }

    override fun submit(identityVerification: KycVerification, callback: RequestCallbacks.ErrorListener) {
        viewModel.saveIdVerification(identityVerification, callback)
    }

    override fun load(callback: RequestCallbacks.SuccessListener) {
        viewModel.completeIdVerification(callback)
    }
}
