/*
 * Drives the pay-bills home screen by loading four independent sections, promos, favourite
 * billers, featured outlets and outlet categories, each from its own source. Every load method
 * posts a LOADING state and subscribes its source with the io and main-thread schedulers. On
 * success it posts SUCCESS, publishes the list to its LiveData and bumps a shared counter, and on
 * error it posts FAILED with the code and message. The counter ties the loads to one performance
 * trace, which the caller starts with startLoadTimer.
 */
package app.bills.ui.home;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.auth.tasks.AsideListLoader;
import app.auth.tasks.FavoriteOrdersPageLoader;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.bills.outlets.CategoryOutletsSource;
import app.bills.outlets.OutletCategoriesSource;
import app.cashout.outlets.OutletGroup;
import app.model.favorite.Transaction;
import app.model.options.OptionSet;
import app.model.outlet.Outlet;
import app.perf.PerfTrace;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class BillsViewModel extends StateViewModel<BillsViewModel.BillsEvent> {
  public final AsideListLoader promosSource;
  public final CategoryOutletsSource featuredOutletsSource;
  public final FavoriteOrdersPageLoader favoriteBillersSource;
  public final OutletCategoriesSource outletCategoriesSource;
  public final PerfTrace analytics;

  public final MutableLiveData<List<OptionSet>> promosData;
  public final MutableLiveData<List<Transaction>> favoriteBillersData;
  public final MutableLiveData<List<Outlet>> featuredOutletsData;
  public final MutableLiveData<List<OutletGroup>> outletCategoriesData;

  /**
   * Counts successful section loads since construction. Each onSuccess adds one and errors add
   * nothing, so a failed section keeps the count below four until a later retry succeeds.
   */
  public int loadedCount = 0;

  public BillsViewModel(Application application,
      AsideListLoader promosSource,
      FavoriteOrdersPageLoader favoriteBillersSource,
      CategoryOutletsSource featuredOutletsSource,
      OutletCategoriesSource outletCategoriesSource,
      PerfTrace analytics) {
    super(application);

    this.promosSource = promosSource;
    this.featuredOutletsSource = featuredOutletsSource;
    this.favoriteBillersSource = favoriteBillersSource;
    this.outletCategoriesSource = outletCategoriesSource;
    this.analytics = analytics;

    promosData = new MutableLiveData<>();
    favoriteBillersData = new MutableLiveData<>();
    featuredOutletsData = new MutableLiveData<>();
    outletCategoriesData = new MutableLiveData<>();
  }

  // Stops the load-time trace once all four sections have loaded successfully.
  private void checkSourcesHaveBeenLoaded() {
    // The test is for exactly 4, so the trace stops on the fourth success only. If promos fail
    // once and then succeed on retry, the count goes 1, 2, 3, 4 and stops then, but a fifth
    // success, such as a reload, makes it 5 and does not call stop again.
    if (loadedCount == 4) {
      this.analytics.stop();
    }
  }

  public void loadOutletCategories() {
    // The LOADING state is posted before subscribing, so the view can show progress until the
    // callback replaces it.
    setState(new AuthState<>(BillsEvent.GET_OUTLET_CATEGORIES_LOADING));
    outletCategoriesSource.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(),
        new ResultCallback<List<OutletGroup>>() {
          @Override public void onSuccess(Result.SuccessResult<List<OutletGroup>> result) {
            setState(new AuthState<>(BillsEvent.GET_OUTLET_CATEGORIES_SUCCESS));
            // LiveData.setValue must run on the main thread, which is the second scheduler passed
            // to subscribe.
            outletCategoriesData.setValue(result.value);
            loadedCount++;
            checkSourcesHaveBeenLoaded();
          }

          @Override public void onError(Result.ErrorResult error) {
            // Failures leave loadedCount unchanged, so the trace is not stopped here; onCleared
            // stops it instead.
            setState(new AuthState<>(BillsEvent.GET_OUTLET_CATEGORIES_FAILED, error.getCode(),
                error.getMessage()));
          }
        });
  }

  public MutableLiveData<List<OutletGroup>> getOutletCategoriesData() {
    return outletCategoriesData;
  }

  public void loadFavoriteBillers() {
    setState(new AuthState<>(BillsEvent.GET_FAVORITE_BILLERS_LOADING));
    favoriteBillersSource.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(),
        new ResultCallback<List<Transaction>>() {
          @Override public void onSuccess(Result.SuccessResult<List<Transaction>> result) {
            setState(new AuthState<>(BillsEvent.GET_FAVORITE_BILLERS_SUCCESS));
            favoriteBillersData.setValue(result.value);
            loadedCount++;
            checkSourcesHaveBeenLoaded();
          }

          @Override public void onError(Result.ErrorResult error) {
            setState(new AuthState<>(BillsEvent.GET_FAVORITE_BILLERS_FAILED, error.getCode(), error.getMessage()));
          }
        });
  }

  public MutableLiveData<List<Transaction>> getFavoriteBillersData() {
    return favoriteBillersData;
  }

  public void loadFeaturedOutlets() {
    setState(new AuthState<>(BillsEvent.GET_FEATURED_OUTLETS_LOADING));
    featuredOutletsSource.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(),
        new ResultCallback<List<Outlet>>() {
          @Override public void onSuccess(Result.SuccessResult<List<Outlet>> result) {
            setState(new AuthState<>(BillsEvent.GET_FEATURED_OUTLETS_SUCCESS));
            List<Outlet> outlets = result.value;
            // Shuffles the received list in place before publishing, so the featured outlets
            // appear in a new random order on each successful load.
            Collections.shuffle(outlets);
            featuredOutletsData.setValue(outlets);
            loadedCount++;
            checkSourcesHaveBeenLoaded();
          }

          @Override public void onError(Result.ErrorResult error) {
            setState(new AuthState<>(BillsEvent.GET_FEATURED_OUTLETS_FAILED, error.getCode(), error.getMessage()));
          }
        });
  }

  public MutableLiveData<List<Outlet>> getFeaturedOutletsData() {
    return featuredOutletsData;
  }

  public void loadPromos() {
    setState(new AuthState<>(BillsEvent.GET_PROMOS_LOADING));
    // The promo page size is set to 100 on every call, before subscribe starts the load.
    promosSource.pageSize = 100;
    promosSource.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(),
        new ResultCallback<List<OptionSet>>() {
          @Override public void onSuccess(Result.SuccessResult<List<OptionSet>> result) {
            setState(new AuthState<>(BillsEvent.GET_PROMOS_SUCCESS));
            promosData.setValue(result.value);
            loadedCount++;
            checkSourcesHaveBeenLoaded();
          }

          @Override public void onError(Result.ErrorResult error) {
            setState(new AuthState<>(BillsEvent.GET_PROMOS_FAILED, error.getCode(), error.getMessage()));
          }
        });
  }

  public MutableLiveData<List<OptionSet>> getPromosData() {
    return promosData;
  }

  /**
   * None of the load methods start the trace, so the caller starts it here.
   */
  public void startLoadTimer() {
    this.analytics.start();
  }

  /**
   * Disposes all four sources so pending callbacks stop, then stops the trace whether or not all
   * four sections loaded. If they had, stop runs a second time here.
   */
  @Override public void onCleared() {
    promosSource.dispose();
    featuredOutletsSource.dispose();
    favoriteBillersSource.dispose();
    outletCategoriesSource.dispose();

    this.analytics.stop();
  }

  /**
   * Three events per section: LOADING, SUCCESS and FAILED, the last posted with the error code and
   * message.
   */
  public enum BillsEvent {
    GET_PROMOS_LOADING,
    GET_PROMOS_SUCCESS,
    GET_PROMOS_FAILED,
    GET_FAVORITE_BILLERS_LOADING,
    GET_FAVORITE_BILLERS_SUCCESS,
    GET_FAVORITE_BILLERS_FAILED,
    GET_FEATURED_OUTLETS_LOADING,
    GET_FEATURED_OUTLETS_SUCCESS,
    GET_FEATURED_OUTLETS_FAILED,
    GET_OUTLET_CATEGORIES_LOADING,
    GET_OUTLET_CATEGORIES_SUCCESS,
    GET_OUTLET_CATEGORIES_FAILED
  }
}
