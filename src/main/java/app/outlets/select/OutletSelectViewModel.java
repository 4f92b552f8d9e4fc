package app.outlets.select;

import android.app.Application;

import d.q.r_2;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.bills.outlets.BillerOutletsSource;
import app.model.outlet.Outlet;
import app.perf.PerfTrace;

import java.util.Collections;
import java.util.List;

public class OutletSelectViewModel extends StateViewModel<OutletSelectViewModel.OutletsLoadState> {

  public final BillerOutletsSource repository;
  public final PerfTrace tracker;

  public final r_2<List<Outlet>> outlets;

  public OutletSelectViewModel(Application application,
                               BillerOutletsSource repository,
                               PerfTrace tracker) {
    super(application);
    this.repository = repository;
    this.tracker = tracker;
    this.outlets = new r_2<>();
  }

  /**
   * Sorts the caller's list in place, using the natural ordering of Outlet.
   */
  public void postOutlets(List<Outlet> outlets) {
    Collections.sort(outlets);
    this.outlets.setValue(outlets);
  }

  public void setSearchQuery(String query) {
    repository.categoryId = query;
  }

  public void loadOutlets() {
    // LOADING is set before subscribing, so observers see it ahead of either result.
    setState(new AuthState<>(OutletsLoadState.GET_OUTLETS_LOADING));
    repository.subscribe(j.e.q.b_2.a(), j.e.l.a.a.a(), new ResultCallback<List<Outlet>>() {
      @Override public void onSuccess(Result2.SuccessResult<List<Outlet>> result) {
        setState(new AuthState<>(OutletsLoadState.GET_OUTLETS_SUCCESS));

        List<Outlet> outletList = result.value;
        // The result list is sorted in place before it is published.
        Collections.sort(outletList);
        outlets.setValue(outletList);

        // The trace is stopped only on success. onCleared stops it again.
        tracker.stop();
      }

      @Override public void onError(Result2.ErrorResult error) {
        // The failed state keeps the error code and message for the view.
        setState(new AuthState<>(OutletsLoadState.GET_OUTLETS_FAILED, error.getCode(), error.getMessage()));
      }
    });
  }

  public r_2<List<Outlet>> getOutlets() {
    return outlets;
  }

  @Override public void onCleared() {
    // Disposing here ends any pending load, so callbacks stop after the model is cleared.
    repository.dispose();
    tracker.stop();
  }

  public enum OutletsLoadState {

    GET_OUTLETS_LOADING, GET_OUTLETS_SUCCESS, GET_OUTLETS_FAILED
  }
}
