/*
 * Loads an Outlet through PelbeTecLoader and publishes it, reporting LOADING and then either
 * SUCCESS or FAILED as the state. Call setOutletId before loadDenominations. The loader is
 * disposed when the view model is cleared.
 */
package app.pelbetec.view.denomination;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.coins.pelbetec.featured.PelbeTecLoader;
import app.model.outlet.Outlet;

public class DenominationViewModel extends StateViewModel<DenominationViewModel.DenominationLoadState> {

    public final PelbeTecLoader denominationUseCase;
    /**
     * Despite its name, this holds the loaded Outlet and not a list.
     */
    public final MutableLiveData<Outlet> denominations = new MutableLiveData<>();

    public DenominationViewModel(Application application, PelbeTecLoader denominationUseCase) {
        super(application);
        this.denominationUseCase = denominationUseCase;
        new MutableLiveData<>();
    }

    public void setOutletId(String outletId) {
        // The id is stored on the loader instead of being passed to subscribe, so it has to be set
        // before loadDenominations runs.
        denominationUseCase.currencyCode = outletId;
    }

    public void loadDenominations() {
        setState(new AuthState<>(DenominationLoadState.LOADING));
        // Work runs on the io scheduler and the callbacks run on the main thread, which
        // LiveData.setValue requires.
        denominationUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {
            @Override
            public void onSuccess(Result.SuccessResult<Outlet> result) {
                // The state is set before the value, so observers see SUCCESS before the outlet
                // itself arrives.
                setState(new AuthState<>(DenominationLoadState.SUCCESS));
                denominations.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // On failure the last loaded Outlet stays in the LiveData.
                setState(new AuthState<>(DenominationLoadState.FAILED));
            }
        });
    }

    public MutableLiveData<Outlet> getDenominations() {
        return denominations;
    }

    @Override
    public void onCleared() {
        // Disposing here stops callbacks from arriving after the owning screen has gone.
        denominationUseCase.dispose();
    }

    public enum DenominationLoadState {
        LOADING,
        SUCCESS,
        FAILED
    }
}
