/*
 * Runs the three basic-user-info use cases in coroutines started by launch and reports each
 * outcome to the caller. Load and save report to a Callbacks listener, while completion reports to
 * the address submit presenter's view. Every use case error goes through one mapping to
 * ApiErrorResponse before it reaches the caller.
 */
package app.kyc.userinfo

import android.content.Context
import app.mobile.core.account.AppSession
import app.auth.ApiErrorResponse
import app.core.usecase.UseCaseResult
import app.core.viewmodel.BaseViewModel
import app.kyc.domain.CompleteBasicUserInfoUseCase
import app.kyc.domain.GetBasicUserInfoUseCase
import app.kyc.domain.SaveBasicUserInfoUseCase
import app.network.callback.Callbacks
import app.verification.Profile
import wallet.util.WalletUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BasicUserInfoViewModel(private val getBasicUserInfoUseCase: GetBasicUserInfoUseCase,
                                      private val saveBasicUserInfoUseCase: SaveBasicUserInfoUseCase,
                                      private val completeBasicUserInfoUseCase: CompleteBasicUserInfoUseCase): BaseViewModel<Any>() {

    /**
     * A network exception, as judged by WalletUtils, always becomes a fixed connection_error
     * response. Otherwise the use case's own apiError is kept, and a parse_exception is built from
     * errorMessage only when that is null.
     */
    private fun UseCaseResult.Error.toApiErrorResponse(): ApiErrorResponse {
        return if (WalletUtils.isNetworkException(exception)) {
            ApiErrorResponse.of("connection_error", "connection_error", "Please check your internet connection and try again")
        } else {
            apiError ?: ApiErrorResponse.of("parse_exception", "parse_exception", errorMessage)
        }
    }

    fun getBasicUserInfo(callback: Callbacks.Listener): Job = launch {
        callback.onStart()
        when (val result = getBasicUserInfoUseCase.execute(coroutineContext)) {
            is UseCaseResult.Success -> {
                // An empty list still counts as success, and the listener gets a blank Profile.
                // When there are several entries, only the first one is passed on.
                if (result.data.isNotEmpty()) callback.onSuccess(result.data[0]) else callback.onSuccess(Profile())
            }
            is UseCaseResult.Error -> callback.onError(result.toApiErrorResponse())
        }
    }


    fun saveBasicUserInfo(basicUserInfo: Profile, callback: Callbacks.Listener): Job = launch {
         // The profile reaches the use case only through this property, so it is assigned before
         // execute is called.
         saveBasicUserInfoUseCase.basicUserInfo = basicUserInfo
         callback.onStart()
        when(val result = saveBasicUserInfoUseCase.execute(coroutineContext)){
            is UseCaseResult.Success -> callback.onSuccess(result.data)
            is UseCaseResult.Error -> callback.onError(result.toApiErrorResponse())
        }
     }

    /**
     * The marker must be an AddressSubmitCallback, because the cast throws inside the coroutine
     * for any other type. Progress and errors go to that callback's presenter and view, not to
     * listener methods.
     */
    fun completeBasicUserInfo(callback: Callbacks.Marker): Job = launch {
        // Only the address submit flow completes basic user info
        val addressCallback = callback as AddressSubmitCallback

        addressCallback.presenter.view.showProgress(true)
        when (val result = completeBasicUserInfoUseCase.execute(coroutineContext)){
            is UseCaseResult.Success -> {
                (addressCallback.presenter.view as? Context)?.run {
                    // The session flag and the Segment and Crashlytics identity are set only when
                    // the view is itself a Context. The progress and submit state below are reset
                    // either way.
                    val userSession = AppSession.getInstance()
                    val properties = com.segment.analytics.Traits().apply {
                        put("first_name", addressCallback.profile.firstName)
                        put("last_name", addressCallback.profile.lastName)
                    }
                    userSession.setLongKyc(this, true)
                    com.segment.analytics.Analytics.with(this).identify(userSession.getUserId(this), properties, null)
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(userSession.getEmailOrPhone(this))
                }
                addressCallback.let {
                    it.presenter.view.showProgress(false)
                    it.presenter.view.setSubmitEnabled(true)
                }
            }
            is UseCaseResult.Error -> {
                val error  = result.toApiErrorResponse()
                addressCallback.let {
                    it.presenter.view.showProgress(false)
                    // On failure the submit button is not re-enabled here. Instead the presenter
                    // gets the profile and the mapped error so it can flag the fields.
                    it.presenter.handleFieldError(it.profile, error)
                }
            }
        }
    }
}
