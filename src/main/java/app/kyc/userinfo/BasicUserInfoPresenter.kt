/*
 * Implements Callbacks by passing each load, save and complete request, with its listener or
 * marker, straight to the BasicUserInfoViewModel given at construction.
 */
package app.kyc.userinfo

import app.network.callback.Callbacks
import app.verification.Profile

class BasicUserInfoPresenter(private val viewModel: BasicUserInfoViewModel) : Callbacks{
    override fun getBasicUserInfo(callback: Callbacks.Listener) {
        viewModel.getBasicUserInfo(callback)
    }

    override fun saveBasicUserInfo(basicUserInfo: Profile, callback: Callbacks.Listener) {
        viewModel.saveBasicUserInfo(basicUserInfo, callback)
    }

    override fun completeBasicUserInfo(callback: Callbacks.Marker) {
        viewModel.completeBasicUserInfo(callback)
    }

    override fun release() {

    }
}
