/*
 * Loads outlets for a string of category ids through OutletListUseCase, groups them, and publishes
 * the groups sorted by name. Each load moves the state from LOADING to SUCCESS or FAILED, and the
 * use case is disposed when the view model is cleared.
 */
package outlet.viewmodel;

import android.app.Application;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.model.outlet.Outlet;
import app.outlets.OutletListUseCase;

import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class OutletListViewModel extends StateViewModel<OutletListViewModel.ListState> implements OutletListContract {

    public enum ListState {
        LOADING,
        SUCCESS,
        FAILED
    }

    public final OutletListUseCase repository;
    public final MutableLiveData<List<OutletGroup>> outletsLiveData;

    public OutletListViewModel(Application application, OutletListUseCase repository) {
        super(application);
        this.repository = repository;
        this.outletsLiveData = new MutableLiveData<>();
    }

    @Override
    public MutableLiveData<List<OutletGroup>> getOutlets() {
        return outletsLiveData;
    }

    @Override
    public void onCleared() {
        repository.dispose();
    }

    @Override
    public void loadOutlets(String categoryIds) {
        setState(new AuthState<>(ListState.LOADING));
        // The category id string goes into the use case's outletIds field, and limit is set to 150
        // on every load.
        repository.outletIds = categoryIds;
        repository.limit = 150;
        repository.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<Outlet>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<Outlet>> result) {
                        // groupByDefault returns a LinkedList, which Collections.sort reorders in
                        // place.
                        LinkedList<OutletGroup> groups = OutletGroup.groupByDefault(result.value);

                        // sort alphabetically
                        Collections.sort(groups, new Comparator<OutletGroup>() {
                            @Override
                            public int compare(OutletGroup lhs, OutletGroup rhs) {

                                // String.compareTo is case-sensitive, so names starting with an
                                // uppercase letter sort before lowercase ones; for example, "Zeta"
                                // comes before "alpha".
                                return lhs.name.compareTo(rhs.name);
                            }
                        });
                        // The list is published before SUCCESS is set, so an observer reacting to
                        // the state already finds the new groups.
                        outletsLiveData.setValue(groups);
                        setState(new AuthState<>(ListState.SUCCESS));
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        // On failure, outletsLiveData keeps its last list.
                        setState(new AuthState<>(ListState.FAILED));
                    }
                }
        );
    }
}
