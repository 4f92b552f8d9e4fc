/*
 * Loads delivery times for up to two payee outlets and publishes them through LiveData plus a
 * state value. Callers pass payees with setPayees, which writes comma-joined outlet ids into the
 * shared DeliveryTimeSource, then call loadDeliveryTimes, which subscribes on the IO scheduler
 * with results delivered on the main thread. Clearing the view model disposes the source.
 */
package delivery.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.sources.DeliveryTimeSource;
import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;

import java.util.ArrayList;
import java.util.List;

public class DeliveryTimeViewModel
        extends StateViewModel<DeliveryTimeViewModel.DeliveryTimeState> {
    public enum DeliveryTimeState {
        DELIVERY_TIME_LOADING, DELIVERY_TIME_SUCCESS, DELIVERY_TIME_FAILED
    }

    /**
     * setPayees writes this source's outletIds field before loading, and onCleared disposes it.
     */
    public final DeliveryTimeSource deliveryTimeSource;

    public final MutableLiveData<List<DatedValue>> deliveryTimes;

    public DeliveryTimeViewModel(@NonNull Application application, DeliveryTimeSource deliveryTimeSource) {
        super(application);

        this.deliveryTimeSource = deliveryTimeSource;
        deliveryTimes = new MutableLiveData<>();
    }

    /**
     * Null or empty input returns early, so any earlier outletIds value stays on the source.
     */
    public void setPayees(ArrayList<Outlet> outlets) {
        if (outlets == null || outlets.isEmpty()) {
            return;
        }

        String outletIds;
        // Only the first two outlets count: for ids 7, 9 and 12 the source gets "7,9", and a
        // single outlet gives just its id.
        if (outlets.size() >= 2) {
            outletIds = outlets.get(0).id + "," +
                    outlets.get(1).id;
        } else {
            outletIds = outlets.get(0).id;
        }
        deliveryTimeSource.outletIds = outletIds;
    }

    public void loadDeliveryTimes() {
        deliveryTimeSource.subscribe(io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<DatedValue>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<DatedValue>> result) {
                        setState(new AuthState<>(DeliveryTimeState.DELIVERY_TIME_SUCCESS));
                        deliveryTimes.setValue(result.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        // Failure leaves deliveryTimes at its last value and reports the error's
                        // code and message through the state.
                        setState(new AuthState<>(DeliveryTimeState.DELIVERY_TIME_FAILED,
                                error.getCode(), error.getMessage()));
                    }
                });
    }

    public MutableLiveData<List<DatedValue>> getDeliveryTimes() {
        return deliveryTimes;
    }

    @Override
    public void onCleared() {
        deliveryTimeSource.dispose();
    }
}
