/*
 * Loads payment accounts through the use case and publishes them as LiveData, grouped by outlet
 * code or id, for an outlet list screen. Progress is reported through the inherited state as
 * LOADING, SUCCESS or FAILED. loadOutlets sets LOADING, then subscribes with the work on the io
 * scheduler and the results on the main thread. On success it groups the outlets and posts them.
 * On error only the state changes to FAILED, and listings keeps its previous value. onCleared
 * hands disposal to the use case.
 */
package app.cashout.listing;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.LoadPaymentAccountsUseCase;
import app.model.outlet.Outlet;
import outlet.viewmodel.OutletListContract;

import java.util.LinkedList;
import java.util.List;

public class CashOutLegacyListingViewModel extends StateViewModel<CashOutLegacyListingViewModel.LegacyListingState> implements OutletListContract {

    public enum LegacyListingState {
        LOADING,
        SUCCESS,
        FAILED
    }

    public final LoadPaymentAccountsUseCase repository;
    public final MutableLiveData<List<OutletGroup>> listings;

    public CashOutLegacyListingViewModel(Application application, LoadPaymentAccountsUseCase repository) {
        super(application);
        this.repository = repository;
        this.listings = new MutableLiveData<>();
    }

    @Override
    public MutableLiveData<List<OutletGroup>> getOutlets() {
        return listings;
    }

    @Override
    public void onCleared() {
        this.repository.dispose();
    }

    @Override
    public void loadOutlets(String prefix) {

        // State goes to LOADING before subscribing so observers can show progress while the
        // request runs.
        setState(new AuthState<>(LegacyListingState.LOADING));

        repository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<Outlet>>() {

            @Override
            public void onSuccess(Result.SuccessResult<List<Outlet>> result) {
                // SUCCESS is set here before listings receives the new groups, the reverse of the
                // order used in CashOutListingViewModel.
                setState(new AuthState<>(LegacyListingState.SUCCESS));

                // Outlets that share a details code, or an id when details are absent, merge into
                // one group. Groups keep first-seen order and are not sorted.
                LinkedList<OutletGroup> items = OutletGroup.groupByDefault(result.value);

                listings.setValue(items);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(LegacyListingState.FAILED));
            }
        });

    }
}
