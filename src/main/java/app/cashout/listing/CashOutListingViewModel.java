/*
 * Loads payment outlets for one category through the use case, groups them by outlet code or id,
 * sorts the groups by name and publishes them as LiveData. State moves to LOADING when a load
 * starts, then to SUCCESS or FAILED when the subscription reports back. On error the list keeps
 * its previous value. The use case is configured through its public fields before each subscribe,
 * and disposed in onCleared.
 */
package app.cashout.listing;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.LoadPaymentOutletsUseCase;
import app.model.outlet.Outlet;
import outlet.viewmodel.OutletListContract;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class CashOutListingViewModel extends StateViewModel<CashOutListingViewModel.ListingState> implements OutletListContract {

    public enum ListingState {
        LOADING,
        SUCCESS,
        FAILED
    }

    public final LoadPaymentOutletsUseCase repository;
    public final MutableLiveData<List<OutletGroup>> listings;

    public CashOutListingViewModel(Application application, LoadPaymentOutletsUseCase repository) {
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
    public void loadOutlets(String categoryId) {

        setState(new AuthState<>(ListingState.LOADING));

        // The category and maxOutlets of 200 are written onto the shared use case before
        // subscribing, so a later load overwrites these settings.
        repository.categoryId = categoryId;
        repository.maxOutlets = 200;
        repository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<Outlet>>() {

            @Override
            public void onSuccess(Result.SuccessResult<List<Outlet>> result) {

                // Outlets sharing a details code, or an id when details are absent, become one
                // group.
                LinkedList<OutletGroup> items = OutletGroup.groupByDefault(result.value);

                // Groups sort by name ascending with String.compareTo, which is case-sensitive, so
                // "Zeta" sorts before "alpha". A null name on the left-hand group throws
                // NullPointerException.
                Collections.sort(items, new Comparator<OutletGroup>() {
                    @Override
                    public int compare(OutletGroup lhs, OutletGroup rhs) {
                        return lhs.name.compareTo(rhs.name);
                    }
                });
                // The list is posted with setValue before SUCCESS is set, so an observer reacting
                // to SUCCESS already finds the sorted groups in listings.
                listings.setValue(items);

                setState(new AuthState<>(ListingState.SUCCESS));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<>(ListingState.FAILED));
            }
        });
    }
}
