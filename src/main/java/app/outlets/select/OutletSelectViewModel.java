/*
 * Loads biller outlets from BillerOutletsSource and publishes them, sorted, as LiveData, while
 * reporting progress through StateViewModel states. loadOutlets sets LOADING, then SUCCESS with
 * the sorted list and a stopped PerfTrace, or FAILED with the error's code and message. Clearing
 * the model disposes the source and stops the trace.
 */
package app.outlets.select;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.bills.outlets.BillerOutletsSource;
import app.model.outlet.Outlet;
import app.perf.PerfTrace;

import java.util.Collections;
import java.util.List;

public class OutletSelectViewModel extends StateViewModel<OutletSelectViewModel.OutletsLoadState> {

  public final BillerOutletsSource repository;
  public final PerfTrace tracker;

  public final MutableLiveData<List<Outlet>> outlets;

  public OutletSelectViewModel(Application application,
                               BillerOutletsSource repository,
                               PerfTrace tracker) {
    super(application);
    this.repository = repository;
    this.tracker = tracker;
    this.outlets = new MutableLiveData<>();
  }

  public void postOutlets(List<Outlet> outlets) {
    // Sorts the caller's list in place using Outlet's natural order. setValue must then be called
    // on the main thread.
    Collections.sort(outlets);
    this.outlets.setValue(outlets);
  }

  public void setSearchQuery(String query) {
    // Only stores the query in repository.categoryId and starts no load.
    repository.categoryId = query;
  }

  public void loadOutlets() {
    setState(new AuthState<>(OutletsLoadState.GET_OUTLETS_LOADING));
    // The fetch runs on the io scheduler and results arrive on the main thread, which setValue in
    // the callbacks requires.
    repository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<Outlet>>() {
      @Override public void onSuccess(Result.SuccessResult<List<Outlet>> result) {
        setState(new AuthState<>(OutletsLoadState.GET_OUTLETS_SUCCESS));

        List<Outlet> outletList = result.value;
        Collections.sort(outletList);
        outlets.setValue(outletList);

        // The trace is stopped only on success. A failed load leaves it running until onCleared.
        tracker.stop();
      }

      @Override public void onError(Result.ErrorResult error) {
        setState(new AuthState<>(OutletsLoadState.GET_OUTLETS_FAILED, error.getCode(), error.getMessage()));
      }
    });
  }

  public MutableLiveData<List<Outlet>> getOutlets() {
    return outlets;
  }

  @Override public void onCleared() {
    // Releases the source's subscription so no callback reaches a cleared model.
    repository.dispose();
    tracker.stop();
  }

  public enum OutletsLoadState {

    GET_OUTLETS_LOADING, GET_OUTLETS_SUCCESS, GET_OUTLETS_FAILED
  }
}
