package app.outlet.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.CategorySource;
import app.cashout.sources.DeliveryTimeSource;
import app.cashout.sources.LoadOutletCategoriesUseCase;
import app.cashout.sources.LoadPaymentAccountsUseCase;
import app.cashout.sources.OutletSource;
import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;

import d.i.m.b_2;
import d.q.r_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads outlet types first, then their categories, delivery times and grouped outlets in a chain.
 * The state reaches SUCCESS only when categories arrive, not when types alone load.
 */
public class OutletViewModel extends StateViewModel<OutletViewModel.LoadState> {


    public enum LoadState {
        LOADING,
        SUCCESS,
        FAILED
    }

    public final r_2<List<Outlet>> types;
    public final r_2<List<OutletCategoryDto>> categories;
    public final r_2<b_2<String, List<OutletGroup>>> categoryPairs;
    public final r_2<List<DatedValue>> primaryItems;
    public final r_2<List<DatedValue>> secondaryItems;
    public final r_2<List<Outlet>> fallbackTypes;

    public final OutletSource repository;
    public final CategorySource orderRepository;
    /**
     * typeRepository and categoryRepository must be separate instances, since each gets its own
     * ids string set just before it subscribes.
     */
    public final DeliveryTimeSource typeRepository;
    public final DeliveryTimeSource categoryRepository;
    public final LoadOutletCategoriesUseCase saveRepository;
    public final LoadPaymentAccountsUseCase listRepository;

    public OutletViewModel(Application application,
                           OutletSource repository,
                           CategorySource orderRepository,
                           LoadOutletCategoriesUseCase saveRepository,
                           DeliveryTimeSource typeRepository,
                           DeliveryTimeSource categoryRepository,
                           LoadPaymentAccountsUseCase listRepository) {
        super(application);

        this.repository = repository;
        this.orderRepository = orderRepository;
        this.saveRepository = saveRepository;
        this.listRepository = listRepository;

        this.typeRepository = typeRepository;
        this.categoryRepository = categoryRepository;

        this.types = new r_2<>();

        this.categories = new r_2<>();
        this.categoryPairs = new r_2<>();

        this.primaryItems = new r_2<>();
        this.secondaryItems = new r_2<>();
        this.fallbackTypes = new r_2<>();
    }


    public LiveData<List<Outlet>> getTypes() {
        return types;
    }

    public r_2<List<OutletCategoryDto>> getCategories() {
        return categories;
    }

    public LiveData<b_2<String, List<OutletGroup>>> getCategoryPairs() {
        return categoryPairs;
    }

    public r_2<List<DatedValue>> getPrimaryItems() {
        return primaryItems;
    }

    public r_2<List<DatedValue>> getSecondaryItems() {
        return secondaryItems;
    }

    public LiveData<List<Outlet>> getFallbackTypes() {
        return fallbackTypes;
    }

    /**
     * Runs apart from loadTypes and never changes the load state. An error publishes an empty
     * list, so observers always receive a value.
     */
    public void loadFallbackTypes() {
        listRepository.subscribe(
                j.e.q.b_2.a(),
                j.e.l.a.a.a(),
                new ResultCallback<List<Outlet>>() {
                    @Override
                    public void onSuccess(Result2.SuccessResult<List<Outlet>> result) {
                        fallbackTypes.setValue(result.value);
                    }

                    @Override
                    public void onError(Result2.ErrorResult error) {
                        fallbackTypes.setValue(new ArrayList<>());
                    }
                });
    }



    /**
     * Order matters: types are stored before joinTypeNames runs, because that method reads the
     * stored list to build the ids for typeRepository.
     */
    public void loadTypes() {
        setState(new AuthState<>(LoadState.LOADING));

        repository.subscribe(
                j.e.q.b_2.a(),
                j.e.l.a.a.a(),
                new ResultCallback<List<Outlet>>() {
                    @Override
                    public void onSuccess(Result2.SuccessResult<List<Outlet>> result) {
                        types.setValue(result.value);

                        // screen and ids are assigned before each subscribe so the request is
                        // built with them.
                        orderRepository.screen = "sell_order_android_v1";
                        orderRepository.subscribe(
                                j.e.q.b_2.a(),
                                j.e.l.a.a.a(),
                                new OutletCategoriesCallback(OutletViewModel.this)
                        );

                        typeRepository.ids = joinTypeNames();
                        typeRepository.subscribe(
                                j.e.q.b_2.a(),
                                j.e.l.a.a.a(),
                                new PrimaryItemsCallback(OutletViewModel.this)
                        );
                    }

                    @Override
                    public void onError(Result2.ErrorResult error) {
                        // Only a failed types request sets FAILED here. Later requests in the
                        // chain report through their own callbacks.
                        setState(new AuthState<>(LoadState.FAILED));
                    }
                }
        );
    }


    /**
     * Joins outlet ids with commas and drops the trailing one, so ids "a" and "b" give "a,b". A
     * null or empty list gives "".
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
     * Same join, with each category id prefixed: ids 3 and 7 give "outlet_type_3,outlet_type_7".
     * Returns "" until categories have loaded.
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
     * Disposes all six sources, including those subscribed from the chained callbacks.
     */
    @Override
    public void onCleared() {
        repository.dispose();
        orderRepository.dispose();
        typeRepository.dispose();
        categoryRepository.dispose();
        saveRepository.dispose();
        listRepository.dispose();
    }
}
