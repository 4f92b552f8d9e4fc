package app.maintenance;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.auth.model.FormErrors;
import app.auth.tasks.ComponentStatusTask;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Checks the status page again for the maintenance screen. SUCCESS means maintenance is still
 * going on (its detail is posted to errors); ERROR means the app can be used again, or the check
 * could not be made, which does not keep the user here either (as at start-up).
 */
public class MaintenanceViewModel extends StateViewModel<MaintenanceViewModel.State> {

    public enum State {
        CHECK_FOR_MAINTENANCE_LOADING,
        CHECK_FOR_MAINTENANCE_SUCCESS,
        CHECK_FOR_MAINTENANCE_ERROR
    }

    public final ComponentStatusTask statusTask;
    public final MutableLiveData<FormErrors> errors = new MutableLiveData<>();

    public MaintenanceViewModel(Application application, ComponentStatusTask statusTask) {
        super(application);
        this.statusTask = statusTask;
    }

    public MutableLiveData<FormErrors> getErrors() {
        return errors;
    }

    public void checkMaintenance() {
        setState(new AuthState<State>(State.CHECK_FOR_MAINTENANCE_LOADING));
        statusTask.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<FormErrors>() {
            @Override
            public void onSuccess(Result.SuccessResult<FormErrors> result) {
                FormErrors maintenance = result.value;
                if (maintenance != null && !maintenance.isEmpty()) {
                    errors.setValue(maintenance);
                    setState(new AuthState<State>(State.CHECK_FOR_MAINTENANCE_SUCCESS));
                } else {
                    setState(new AuthState<State>(State.CHECK_FOR_MAINTENANCE_ERROR));
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState(new AuthState<State>(State.CHECK_FOR_MAINTENANCE_ERROR));
            }
        });
    }

    @Override
    protected void onCleared() {
        statusTask.dispose();
        super.onCleared();
    }
}
