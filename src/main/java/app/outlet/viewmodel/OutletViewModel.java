/*
 * Holds the live data behind the outlet screen and drives its chained loads. loadTypes sets
 * LOADING and fetches outlets. On success it stores them, then starts the category load, handled
 * by OutletCategoriesCallback, which sets SUCCESS or FAILED and starts the category-pair and
 * secondary-item loads. It also starts the primary-item load, keyed by the outlet ids. Each source
 * takes its input through a public field set just before subscribe, and loadFallbackTypes runs on
 * its own.
 */
package app.outlet.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.CategorySource;
import app.cashout.sources.DeliveryTimeSource;
import app.cashout.sources.LoadOutletCategoriesUseCase;
import app.cashout.sources.LoadPaymentAccountsUseCase;
import app.cashout.sources.OutletSource;
import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class OutletViewModel extends StateViewModel<OutletViewModel.LoadState> {


    /**
     * LOADING is set only by loadTypes and SUCCESS only by OutletCategoriesCallback. FAILED is set
     * by loadTypes on an outlet error and by OutletCategoriesCallback on a category error.
     */
    public enum LoadState {
        LOADING,
        SUCCESS,
        FAILED
    }

    /**
     * Outlets from outletSource; their ids are what joinTypeNames joins for the primary-item load.
     */
    public final MutableLiveData<List<Outlet>> types;
    public final MutableLiveData<List<OutletCategoryDto>> categories;
    /**
     * Written only by PairForwardCallback, from the result of outletCategoriesUseCase.
     */
    public final MutableLiveData<Pair<String, List<OutletGroup>>> categoryPairs;
    public final MutableLiveData<List<DatedValue>> primaryItems;
    public final MutableLiveData<List<DatedValue>> secondaryItems;
    /**
     * Filled by loadFallbackTypes, which sets an empty list rather than leaving the old value when
     * its load fails.
     */
    public final MutableLiveData<List<Outlet>> fallbackTypes;

    public final OutletSource outletSource;
    public final CategorySource categorySource;
    /**
     * primaryItemsSource and secondaryItemsSource must be separate instances, since each gets its own
     * ids string set just before it subscribes.
     */
    public final DeliveryTimeSource primaryItemsSource;
    public final DeliveryTimeSource secondaryItemsSource;
    /**
     * Receives the category list through its categories field, in OutletCategoriesCallback, before
     * it is subscribed.
     */
    public final LoadOutletCategoriesUseCase outletCategoriesUseCase;
    public final LoadPaymentAccountsUseCase paymentAccountsUseCase;

    /**
     * Every LiveData starts with no value, so getValue returns null until a load succeeds; until
     * then joinTypeNames and joinCategoryIds return "".
     */
    public OutletViewModel(Application application,
                           OutletSource outletSource,
                           CategorySource categorySource,
                           LoadOutletCategoriesUseCase outletCategoriesUseCase,
                           DeliveryTimeSource primaryItemsSource,
                           DeliveryTimeSource secondaryItemsSource,
                           LoadPaymentAccountsUseCase paymentAccountsUseCase) {
        super(application);

        this.outletSource = outletSource;
        this.categorySource = categorySource;
        this.outletCategoriesUseCase = outletCategoriesUseCase;
        this.paymentAccountsUseCase = paymentAccountsUseCase;

        this.primaryItemsSource = primaryItemsSource;
        this.secondaryItemsSource = secondaryItemsSource;

        this.types = new MutableLiveData<>();

        this.categories = new MutableLiveData<>();
        this.categoryPairs = new MutableLiveData<>();

        this.primaryItems = new MutableLiveData<>();
        this.secondaryItems = new MutableLiveData<>();
        this.fallbackTypes = new MutableLiveData<>();
    }


    /**
     * Types, category pairs and fallback types are handed out as read-only LiveData, while
     * categories, primary and secondary items are returned as MutableLiveData.
     */
    public LiveData<List<Outlet>> getTypes() {
        return types;
    }

    public MutableLiveData<List<OutletCategoryDto>> getCategories() {
        return categories;
    }

    public LiveData<Pair<String, List<OutletGroup>>> getCategoryPairs() {
        return categoryPairs;
    }

    public MutableLiveData<List<DatedValue>> getPrimaryItems() {
        return primaryItems;
    }

    public MutableLiveData<List<DatedValue>> getSecondaryItems() {
        return secondaryItems;
    }

    public LiveData<List<Outlet>> getFallbackTypes() {
        return fallbackTypes;
    }

    /**
     * Independent of loadTypes and never calls setState. Observers always get a value: the loaded
     * list on success or an empty list on error.
     */
    public void loadFallbackTypes() {
        paymentAccountsUseCase.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<Outlet>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<Outlet>> result) {
                        fallbackTypes.setValue(result.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        fallbackTypes.setValue(new ArrayList<>());
                    }
                });
    }



    /**
     * Order matters: types are stored before joinTypeNames runs, because that method reads the
     * stored list to build the ids for primaryItemsSource.
     */
    public void loadTypes() {
        // Observers see LOADING while outlets are fetched. SUCCESS comes later from
        // OutletCategoriesCallback, not from the success path below.
        setState(new AuthState<>(LoadState.LOADING));

        outletSource.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<Outlet>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<Outlet>> result) {
                        types.setValue(result.value);

                        // The category source takes this field as input, so it is assigned before
                        // subscribe; the string is passed on unchanged.
                        categorySource.language = "sell_order_android_v1";
                        categorySource.subscribe(
                                io.reactivex.schedulers.Schedulers.io(),
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                new OutletCategoriesCallback(OutletViewModel.this)
                        );

                        // With outlets whose ids are "a" and "b" this yields "a,b". The category
                        // load and this primary-item load both start here, and neither waits for
                        // the other.
                        primaryItemsSource.outletIds = joinTypeNames();
                        primaryItemsSource.subscribe(
                                io.reactivex.schedulers.Schedulers.io(),
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                new PrimaryItemsCallback(OutletViewModel.this)
                        );
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        // Unlike OutletCategoriesCallback, this passes no error code or message
                        // and starts no further load, so categories and items keep their earlier
                        // values.
                        setState(new AuthState<>(LoadState.FAILED));
                    }
                }
        );
    }


    /**
     * Appends each outlet id followed by a comma, then drops the last character to remove the
     * trailing comma. An empty or unset list leaves the buffer empty and returns "". A null id is
     * appended as the text "null".
     */
    public String joinTypeNames() {
        if (types != null && types.getValue() != null) {
            List<Outlet> rows = types.getValue();

            StringBuilder csvBuffer = new StringBuilder();
            for (int i = 0; i < rows.size(); i++) {
                String name = rows.get(i).id;
                csvBuffer.append(name).append(",");
            }
            if (csvBuffer.length() > 0) {
                return csvBuffer.substring(0, csvBuffer.length() - 1);
            }
        }
        return "";
    }

    /**
     * Same joining as joinTypeNames, but each entry is prefixed: categories with ids 3 and 7 give
     * "outlet_type_3,outlet_type_7".
     */
    public String joinCategoryIds() {
        if (categories != null && categories.getValue() != null) {
            List<OutletCategoryDto> rows = categories.getValue();

            StringBuilder csvBuffer = new StringBuilder();
            for (int i = 0; i < rows.size(); i++) {
                OutletCategoryDto row = rows.get(i);

                String name = "outlet_type_" + row.getId();

                csvBuffer.append(name).append(",");
            }
            if (csvBuffer.length() > 0) {
                return csvBuffer.substring(0, csvBuffer.length() - 1);
            }
        }
        return "";
    }


    /**
     * Disposes each of the six sources and use cases this view model subscribes through when the
     * view model is cleared.
     */
    @Override
    public void onCleared() {
        outletSource.dispose();
        categorySource.dispose();
        primaryItemsSource.dispose();
        secondaryItemsSource.dispose();
        outletCategoriesUseCase.dispose();
        paymentAccountsUseCase.dispose();
    }
}
