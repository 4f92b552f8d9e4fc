/*
 * Loads outlet, promotion and favourite data for one screen and publishes each result through its
 * own LiveData field. Every fetch method starts a coroutine, configures a use case through its
 * properties, awaits it and writes the success payload to the matching field. Several methods also
 * report progress through a shared LoadStatus state. The promotions fetch wraps a callback loader
 * in a coroutine. A tapped favourite is kept in a weak pair that a caller reads back after the
 * favourite outlet arrives.
 */
package app.jaldetia.view

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.amount.AmountFormatter
import app.auth.tasks.AsideListLoader
import app.auth.tasks.GetPhoneTopUpMissionUseCase
import app.base.task.ResultCallback
import app.base.task.Result.ErrorResult
import app.base.task.Result.SuccessResult
import app.auth.viewmodel.AuthState as ViewState
import app.core.usecase.UseCaseResult
import app.core.viewmodel.BaseViewModel
import app.model.favorite.Transaction
import app.model.options.OptionSet
import app.model.outlet.Outlet
import app.outlet.details.GetFavoriteSellOrderUseCase
import app.outlet.details.GetOutletFromNumberUseCase
import app.outlet.details.GetOutletsByCountryCodeUseCase
import app.outlet.details.GetPayoutOutletDetailsUseCase
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Two separate GetPayoutOutletDetailsUseCase instances are injected, one for the plain outlet
 * fetch and one for the favourite fetch. Because each use case is configured by setting its
 * properties, this keeps the two fetches from writing to the same instance.
 */
class JaldeTiaViewModel(
    private val getPhoneTopUpMissionUseCase: GetPhoneTopUpMissionUseCase,
    private val getOutletsByCountryCodeUseCase: GetOutletsByCountryCodeUseCase,
    private val getPayoutOutletDetailsUseCase: GetPayoutOutletDetailsUseCase,
    private val getFavoritePayoutOutletDetailsUseCase: GetPayoutOutletDetailsUseCase,
    private val getOutletFromNumberUseCase: GetOutletFromNumberUseCase,
    private val getFavoriteSellOrderUseCase: GetFavoriteSellOrderUseCase,
    private val fetchPromotionsUseCase: AsideListLoader) :
    BaseViewModel<JaldeTiaViewModel.LoadStatus>() {

    /**
     * Each LiveData below is written only on the success branch of its fetch, so a failed fetch
     * leaves the last good value in place.
     */
    val phoneTopUpMission = MutableLiveData<AmountFormatter>()
    val outletsByCountry = MutableLiveData<List<Outlet>>()
    val outlet = MutableLiveData<Outlet>()
    val favoriteOutlet = MutableLiveData<Outlet>()
    val outletFromNumber = MutableLiveData<Outlet>()
    val favoriteSellOrders = MutableLiveData<List<Transaction>>()
    val promos = MutableLiveData<MutableList<OptionSet>>()
    // The tapped row is held weakly: this ViewModel outlives a turned screen, whose views it must
    // not keep.
    private var selected: Pair<Transaction, WeakReference<View>>? = null
    /**
     * Builds a new pair on each read. The View half becomes null once the weakly held view has
     * been collected, while the Transaction stays.
     */
    val selectedOutlet: Pair<Transaction, View?>?
        get() = selected?.let { Pair(it.first, it.second.get()) }

    /**
     * The outlet id and expand list are assigned before execute on the shared use case instance.
     * Overlapping calls therefore overwrite each other's settings.
     */
    fun fetchOutlet(outletId: String) = launch {
        getPayoutOutletDetailsUseCase.outletId = outletId
        getPayoutOutletDetailsUseCase.expand = "payment_outlet_provider,outlet_category"
        setState(ViewState(LoadStatus.GET_OUTLET_LOADING))
        val result = getPayoutOutletDetailsUseCase.execute(coroutineContext)
        if (result is UseCaseResult.Success) {
            setState(ViewState(LoadStatus.GET_OUTLET_SUCCESS))
            // The state is set to SUCCESS before the outlet value is posted, so a state observer
            // runs before the outlet LiveData changes.
            outlet.value = result.data
        } else if (result is UseCaseResult.Error) {
            setState(ViewState(LoadStatus.GET_OUTLET_FAILED, null, result.errorMessage))
        }
    }

    /**
     * Uses the same GET_OUTLET states as fetchOutlet but delivers its result to outletFromNumber
     * instead of outlet.
     */
    fun fetchOutletFromNumber(phoneNumber: String) = launch {
        getOutletFromNumberUseCase.recipientInfo = phoneNumber
        setState(ViewState(LoadStatus.GET_OUTLET_LOADING))
        val result = getOutletFromNumberUseCase.execute(coroutineContext)
        if (result is UseCaseResult.Success) {
            setState(ViewState(LoadStatus.GET_OUTLET_SUCCESS))
            outletFromNumber.value = result.data
        } else if (result is UseCaseResult.Error) {
            setState(ViewState(LoadStatus.GET_OUTLET_FAILED, null, result.errorMessage))
        }
    }

    /**
     * Sets no LoadStatus at all, so its progress and failure are visible only through
     * phoneTopUpMission.
     */
    fun fetchPhoneTopUpMission() = launch {
        val result = getPhoneTopUpMissionUseCase.execute(coroutineContext)
        if (result is UseCaseResult.Success) {
            phoneTopUpMission.value = result.data
        } else if (result is UseCaseResult.Error) {
            val apiError = result.apiError
        }
    }

    fun fetchPromos() = launch {
        setState(ViewState(LoadStatus.GET_PROMOS_LOADING))
        // The page size must be set before load is called, inside the coroutine block below.
        fetchPromotionsUseCase.pageSize = 100
        // Bridges the callback-based loader into this coroutine
        val result = suspendCoroutine<UseCaseResult<MutableList<OptionSet>>> { continuation ->
            fetchPromotionsUseCase.load(io.reactivex.schedulers.Schedulers.io(),
                    io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                    object : ResultCallback<MutableList<OptionSet>> {
                        // Runs on the main-thread scheduler that was passed to load, so the state
                        // update and resume both happen there.
                        override fun onSuccess(result: SuccessResult<MutableList<OptionSet>>) {
                            setState(ViewState(LoadStatus.GET_PROMOS_SUCCESS))
                            continuation.resume(UseCaseResult.success(result.value))
                        }

                        override fun onError(error: ErrorResult) {
                            setState(ViewState(LoadStatus.GET_PROMOS_FAILED, error.code, error.message))
                            // An error that carries a response keeps it as an API error together
                            // with code and message. Without a response, only the code and message
                            // are kept.
                            val errorResult = if (error.hasResponse())
                                UseCaseResult.errorWithApiError(
                                    Exception(),
                                    error.code,
                                    error.response,
                                    error.message
                                )
                            else
                                UseCaseResult.errorWithMessage(
                                    Exception(),
                                    error.code,
                                    error.message
                                )
                            // Each callback resumes the continuation exactly once. Calling resume
                            // a second time on the same continuation would throw.
                            continuation.resume(errorResult)
                        }
                    }
            )
        }
        // Only a success changes promos. The failure has already been reported through
        // GET_PROMOS_FAILED in onError.
        if (result is UseCaseResult.Success) {
            promos.value = result.data
        } else if (result is UseCaseResult.Error) {
            val apiError = result.apiError
        }
    }

    /**
     * Disposes the loader first, so a pending promotions callback is dropped once the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        fetchPromotionsUseCase.dispose()
        super.onCleared()
    }

    /**
     * The sell order and view are recorded before the request starts, so selectedOutlet reflects
     * this tap even when the fetch fails.
     */
    fun fetchFavoriteOutlet(outletId: String, sellOrder: Transaction, view: View) = launch {
        selected = Pair(sellOrder, WeakReference(view))
        getFavoritePayoutOutletDetailsUseCase.outletId = outletId
        getFavoritePayoutOutletDetailsUseCase.expand = "payment_outlet_provider,outlet_category"
        setState(ViewState(LoadStatus.GET_OUTLET_LOADING))
        val result = getFavoritePayoutOutletDetailsUseCase.execute(coroutineContext)
        if (result is UseCaseResult.Success) {
            setState(ViewState(LoadStatus.GET_OUTLET_SUCCESS))
            favoriteOutlet.value = result.data
        } else if (result is UseCaseResult.Error) {
            setState(ViewState(LoadStatus.GET_OUTLET_FAILED, null, result.errorMessage))
        }
    }

    /**
     * Requests favourite sell orders filtered by the outlet type "mobile-load" and sets no
     * LoadStatus.
     */
    fun fetchFavoriteSellOrders() = launch {
        getFavoriteSellOrderUseCase.outletType = "mobile-load"
        val result = getFavoriteSellOrderUseCase.execute(coroutineContext)
        if (result is UseCaseResult.Success) {
            favoriteSellOrders.value = result.data
        } else if (result is UseCaseResult.Error) {
            val apiError = result.apiError
        }
    }

    /**
     * No loading state is emitted here. Only a failure touches the state, and it reuses
     * GET_OUTLET_FAILED with the error message.
     */
    fun fetchOutletsByCountryCode(userRegion: String) = launch {
        getOutletsByCountryCodeUseCase.region = userRegion
        val result = getOutletsByCountryCodeUseCase.execute(coroutineContext)
        if (result is UseCaseResult.Success) {
            outletsByCountry.value = result.data
        } else if (result is UseCaseResult.Error) {
            setState(ViewState(LoadStatus.GET_OUTLET_FAILED, null, result.errorMessage))
        }
    }

    /**
     * All outlet fetches share the GET_OUTLET states, so the state alone does not tell which
     * fetch finished.
     */
    enum class LoadStatus {
        GET_PROMOS_LOADING,
        GET_PROMOS_SUCCESS,
        GET_PROMOS_FAILED,
        GET_OUTLET_LOADING,
        GET_OUTLET_SUCCESS,
        GET_OUTLET_FAILED
    }

}
