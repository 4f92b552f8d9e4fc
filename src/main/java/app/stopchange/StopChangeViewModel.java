/*
 * Holds the state of a stop-change screen and runs its two remote operations: loading the issue
 * tree to find the account entry, and cancelling a pending settings update. Each outcome is
 * published through the inherited state as an AuthState with a StopChangeState status and an
 * optional code and message. The found entry goes out separately through accountLiveData. retry
 * re-runs whichever operation last failed, and onCleared disposes both background sources.
 */
package app.stopchange;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.tree.TreeCallbacks;
import app.tree.TreeItem;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.settings.update.CancelSettingsUpdateUseCase;
import app.support.ticket.TicketFieldsRepository;
import app.account.AppInfo;

import java.util.List;

public class StopChangeViewModel extends
        StateViewModel<StopChangeViewModel.StopChangeState> {
    public final CancelSettingsUpdateUseCase cancelUpdateUseCase;
    public final TicketFieldsRepository repository;
    public final MutableLiveData<TreeItem> accountLiveData;

    public StopChangeViewModel(Application application, CancelSettingsUpdateUseCase cancelUpdateUseCase, TicketFieldsRepository repository) {
        super(application);
        this.cancelUpdateUseCase = cancelUpdateUseCase;
        this.repository = repository;
        this.accountLiveData = new MutableLiveData<>();

    }

    /**
     * Writes the type and request id onto the shared use case, so this must come before stopChange
     * subscribes it and before getVerificationType reads the type.
     */
    public void updateContact(String type, String requestId) {
        this.cancelUpdateUseCase.type = type;
        this.cancelUpdateUseCase.requestId = requestId;
    }

    public MutableLiveData<TreeItem> getAccount() {
        return accountLiveData;
    }

    public void loadAccount() {
        repository.loadTree( new TreeCallbacks.TreeEventListener() {
            @Override
            public void onChildrenChanged(List<TreeItem> list) {
                // A null or empty list is a failure with a fixed message. Any other list counts as
                // success even when no entry below matches, and then accountLiveData keeps its
                // previous value.
                if (list != null && !list.isEmpty()) {
                    setState( new AuthState<>(StopChangeState.GET_ISSUES_SUCCESS));

                    // Publish the account issue entry, if the list has one
                    for (final TreeItem item : list) {
                        if (item.key.equals("My Coins.ph Account")) {
                            accountLiveData.setValue(item);
                            return;
                        }
                    }

                } else {
                    setState( new AuthState<>(StopChangeState.GET_ISSUES_LOADING_FAILED, null, "Something went wrong."));
                }
            }

            @Override
            public void onTitleChanged(String message) {
                // A title change is treated as a load failure, with the title text as the error
                // message.
                setState( new AuthState<>(StopChangeState.GET_ISSUES_LOADING_FAILED, null, message));
            }
        });
    }

    public String getVerificationType() {
        // Any type other than "email", such as "sms", maps to "mobile".
        return !cancelUpdateUseCase.type.equals("email") ? "mobile" : "email";
    }

    public void retry() {
        // Re-runs only the operation whose failure is the current status; any other status,
        // including loading or success, does nothing.
        if (getState().getValue().status.equals(StopChangeState.STOP_CHANGE_LOADING_FAILED))
            stopChange();
        else if (getState().getValue().status.equals(StopChangeState.GET_ISSUES_LOADING_FAILED))
            loadAccount();
    }

    public void stopChange() {
        setState( new AuthState<>(StopChangeState.STOP_CHANGE_LOADING));
        // The work runs on the IO scheduler and results arrive on the Android main thread, where
        // the callbacks below set the state.
        cancelUpdateUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {
                setState( new AuthState<>(StopChangeState.STOP_CHANGE_SUCCESS));
            }

            @Override
            public void onError(Result.ErrorResult error) {
                setState( new AuthState<>(StopChangeState.STOP_CHANGE_LOADING_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    @Override
    public void onCleared() {
        cancelUpdateUseCase.dispose();
        repository.ticketFieldLoader.dispose();
    }

    public enum StopChangeState {
        STOP_CHANGE_LOADING, STOP_CHANGE_SUCCESS, STOP_CHANGE_LOADING_FAILED,
        GET_ISSUES_LOADING, GET_ISSUES_SUCCESS, GET_ISSUES_LOADING_FAILED
    }
}
