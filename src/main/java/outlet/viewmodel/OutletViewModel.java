/*
 * Drives the pay-in outlet screen by loading featured outlets, then categories, then outlet groups
 * and ads for each category, and publishing each result on its own LiveData. loadFeaturedOutlets
 * starts the chain. On success it calls loadCategories and loads ads for the featured outlet ids.
 * When loadCategories succeeds, it starts both the category outlets load and the category ads
 * load. Every subscribe call passes Schedulers.io() and AndroidSchedulers.mainThread(), and
 * onCleared disposes all loaders together. A single state LiveData carries the latest OutletEvent,
 * which retry reads to repeat the step that failed.
 */
package outlet.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.auth.tasks.AsideListLoader;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.DeliveryTimeSource;
import app.model.options.OptionSet;
import app.model.outlet.DatedValue;
import app.model.outlet.Outlet;
import app.outlet.details.PayinOutletDetailsUseCase;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;

import androidx.lifecycle.MutableLiveData;
import androidx.core.util.Pair;

import outlet.data.CategoryOutletsLoader;
import outlet.data.FeaturedOutletsLoader;
import outlet.data.OutletCategoriesLoader;

import java.util.ArrayList;
import java.util.List;

public class OutletViewModel extends StateViewModel<OutletViewModel.OutletEvent> {

    /**
     * Loading, success and failure events for the three loads that report state; the payment
     * methods load and the two ad loads report none.
     */
    public enum OutletEvent {
        GET_FEATURED_OUTLETS_LOADING,
        GET_FEATURED_OUTLETS_SUCCESS,
        GET_FEATURED_OUTLETS_FAILED,
        GET_OUTLET_CATEGORIES_LOADING,
        GET_OUTLET_CATEGORIES_SUCCESS,
        GET_OUTLET_CATEGORIES_FAILED,
        GET_OUTLET_DETAIL_LOADING,
        GET_OUTLET_DETAIL_SUCCESS,
        GET_OUTLET_DETAIL_FAILED,
    }

    public final FeaturedOutletsLoader featuredLoader;
    public final OutletCategoriesLoader categoriesLoader;
    public final CategoryOutletsLoader categoryOutletsLoader;
    /**
     * Both ad loaders take a comma-joined id string in outletIds. outletAdsLoader gets the
     * featured outlet ids, and categoryAdsLoader gets the prefixed category ids from
     * buildCategoryIds.
     */
    public final DeliveryTimeSource outletAdsLoader;
    public final DeliveryTimeSource categoryAdsLoader;
    public final AsideListLoader paymentMethodsLoader;
    public final PayinOutletDetailsUseCase outletDetailLoader;

    public final MutableLiveData<List<Outlet>> featuredOutlets;
    public final MutableLiveData<Outlet> outletDetail;
    public final MutableLiveData<List<OutletCategoryDto>> categories;
    /**
     * Set by DetailsPairObserver from the results of categoryOutletsLoader.
     */
    public final MutableLiveData<Pair<String, List<OutletGroup>>> detailPair;
    public final MutableLiveData<List<DatedValue>> outletAds;
    public final MutableLiveData<List<DatedValue>> categoryAds;
    public final MutableLiveData<List<OptionSet>> paymentMethods;

    public OutletViewModel(
            Application application,
            FeaturedOutletsLoader featuredLoader,
            OutletCategoriesLoader categoriesLoader,
            CategoryOutletsLoader categoryOutletsLoader,
            DeliveryTimeSource outletAdsLoader,
            DeliveryTimeSource categoryAdsLoader,
            AsideListLoader paymentMethodsLoader,
            PayinOutletDetailsUseCase outletDetailLoader) {
        super(application);

        this.featuredLoader = featuredLoader;
        this.categoriesLoader = categoriesLoader;
        this.categoryOutletsLoader = categoryOutletsLoader;
        this.outletAdsLoader = outletAdsLoader;
        this.categoryAdsLoader = categoryAdsLoader;
        this.paymentMethodsLoader = paymentMethodsLoader;
        this.outletDetailLoader = outletDetailLoader;

        featuredOutlets = new MutableLiveData<>();
        outletDetail = new MutableLiveData<>();
        categories = new MutableLiveData<>();
        detailPair = new MutableLiveData<>();
        outletAds = new MutableLiveData<>();
        categoryAds = new MutableLiveData<>();
        paymentMethods = new MutableLiveData<>();
    }

    /**
     * The id is stored on the detail use case first, because loadOutletDetail, which retry also
     * calls, reads it from there.
     */
    public void selectOutlet(String outletId) {
        outletDetailLoader.outletId = outletId;
        loadOutletDetail();
    }

    public MutableLiveData<List<OptionSet>> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Joins the loaded category ids with a prefix, so ids 3 and 7 give
     * "outlet_type_3,outlet_type_7". With no categories loaded, or an empty list, it returns an
     * empty string; the trailing comma is cut only when something was appended.
     */
    public String buildCategoryIds() {
        String categoryIds = "";
        if (categories != null && categories.getValue() != null) {
            List<OutletCategoryDto> categoryDtos = categories.getValue();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < categoryDtos.size(); i++) {
                sb.append("outlet_type_" + categoryDtos.get(i).getId());
                sb.append(",");
            }
            if (sb.length() > 0) {
                categoryIds = sb.substring(0, sb.length() - 1);
            }
        }
        return categoryIds;
    }

    public MutableLiveData<List<DatedValue>> getCategoryAds() {
        return categoryAds;
    }

    public MutableLiveData<List<DatedValue>> getOutletAds() {
        return outletAds;
    }

    /**
     * Returns the featured outlet ids in list order, or an empty list before featured outlets have
     * loaded. loadCategories uses it as the exclusion list.
     */
    public List<String> getFeaturedOutletIds() {
        List<String> ids = new ArrayList<>();
        if (featuredOutlets != null && featuredOutlets.getValue() != null) {
            List<Outlet> outlets = featuredOutlets.getValue();
            for (int i = 0; i < outlets.size(); i++) {
                ids.add(outlets.get(i).id);
            }
        }
        return ids;
    }

    public LiveData<List<Outlet>> getFeaturedOutlets() {
        return featuredOutlets;
    }

    public MutableLiveData<List<OutletCategoryDto>> getCategories() {
        return categories;
    }

    /**
     * Reads outletDetailLoader.outletId as selectOutlet left it; retry calls this method without
     * setting a new id.
     */
    public final void loadOutletDetail() {
        setState(new AuthState<>(OutletEvent.GET_OUTLET_DETAIL_LOADING));
        outletDetailLoader.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<Outlet>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<Outlet> result) {
                        // SUCCESS is set before outletDetail changes, so an observer reacting only
                        // to the state still reads the previous detail.
                        setState(new AuthState<OutletEvent>(
                                OutletEvent.GET_OUTLET_DETAIL_SUCCESS
                        ));
                        outletDetail.setValue(result.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        // The failure state carries the error's code and message, and retry
                        // matches on GET_OUTLET_DETAIL_FAILED.
                        setState(new AuthState<OutletEvent>(
                                OutletEvent.GET_OUTLET_DETAIL_FAILED,
                                error.getCode(),
                                error.getMessage()
                        ));
                    }
                });
    }

    public MutableLiveData<Outlet> getOutletDetail() {
        return outletDetail;
    }

    public LiveData<Pair<String, List<OutletGroup>>> getDetailPair() {
        return detailPair;
    }

    /**
     * Each call starts a new subscription on featuredLoader, and the categories and ads loads
     * follow only on success.
     */
    public void loadFeaturedOutlets() {
        setState(new AuthState<>(OutletEvent.GET_FEATURED_OUTLETS_LOADING));
        featuredLoader.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<Outlet>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<Outlet>> result) {
                        setState(new AuthState<OutletEvent>(
                                OutletEvent.GET_FEATURED_OUTLETS_SUCCESS
                        ));
                        // featuredOutlets is set before loadCategories runs, because
                        // loadCategories reads these ids to exclude categories that the featured
                        // outlets already cover.
                        featuredOutlets.setValue(result.value);
                        // loadCategories sets GET_OUTLET_CATEGORIES_LOADING at once, which
                        // replaces the featured success state that was just set.
                        loadCategories();

                        // Joins the featured ids with commas, so ids a, b and c give "a,b,c", and
                        // an empty list gives an empty string.
                        String outletIds = "";
                        if (featuredOutlets != null && featuredOutlets.getValue() != null) {
                            List<Outlet> outletDtos = featuredOutlets.getValue();
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < outletDtos.size(); i++) {
                                sb.append(outletDtos.get(i).id);
                                sb.append(",");
                            }
                            if (sb.length() > 0) {
                                outletIds = sb.substring(0, sb.length() - 1);
                            }
                        }

                        // This ads load runs alongside the categories load. Its result reaches
                        // outletAds through FeaturedOutletsObserver, and it sets no state.
                        outletAdsLoader.outletIds = outletIds;
                        outletAdsLoader.subscribe(
                                io.reactivex.schedulers.Schedulers.io(),
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                new FeaturedOutletsObserver(OutletViewModel.this)
                        );
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        // After a failure neither categories nor ads are loaded, and retry
                        // restarts from this step.
                        setState(new AuthState<OutletEvent>(
                                OutletEvent.GET_FEATURED_OUTLETS_FAILED,
                                error.getCode(),
                                error.getMessage()
                        ));
                    }
                });
    }

    @Override
    public void onCleared() {
        // Disposes each of the seven loaders given to the constructor, including any that were
        // never subscribed.
        featuredLoader.dispose();
        categoriesLoader.dispose();
        categoryOutletsLoader.dispose();
        outletAdsLoader.dispose();
        categoryAdsLoader.dispose();
        paymentMethodsLoader.dispose();
        outletDetailLoader.dispose();
    }

    /**
     * Not started by any other load in this class, and it sets no state. pageSize is set to 100 on
     * every call, and an error leaves paymentMethods unchanged.
     */
    public void loadPaymentMethods() {
        paymentMethodsLoader.pageSize = 100;
        paymentMethodsLoader.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<OptionSet>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<OptionSet>> result) {
                        paymentMethods.setValue(result.value);
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {

                    }
                });
    }

    /**
     * Also called by retry. The featured outlet ids are read again on each call, so the exclusion
     * list follows the latest featuredOutlets value.
     */
    public void loadCategories() {
        setState(new AuthState<>(OutletEvent.GET_OUTLET_CATEGORIES_LOADING));
        // uiView is set here because the OutletCategoriesLoader constructor leaves it null.
        categoriesLoader.uiView = "buy_order_android_v3";
        categoriesLoader.excludedIds = getFeaturedOutletIds();
        categoriesLoader.subscribe(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                new ResultCallback<List<OutletCategoryDto>>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<List<OutletCategoryDto>> result) {
                        setState(new AuthState<OutletEvent>(
                                OutletEvent.GET_OUTLET_CATEGORIES_SUCCESS
                        ));
                        // categories is set before buildCategoryIds runs below, since that method
                        // reads the list back from this LiveData.
                        categories.setValue(result.value);
                        // The category outlets loader walks this same list, and its results go to
                        // DetailsPairObserver, which sets detailPair.
                        categoryOutletsLoader.categories = result.value;
                        categoryOutletsLoader.subscribe(
                                io.reactivex.schedulers.Schedulers.io(),
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                new DetailsPairObserver(OutletViewModel.this)
                        );

                        // With categories 3 and 7, the ads loader receives
                        // "outlet_type_3,outlet_type_7" as outletIds.
                        String categoryIds = buildCategoryIds();
                        categoryAdsLoader.outletIds = categoryIds;
                        categoryAdsLoader.subscribe(
                                io.reactivex.schedulers.Schedulers.io(),
                                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                new OutletCategoryObserver(OutletViewModel.this)
                        );
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        // After a failure, neither category outlets nor category ads are
                        // requested.
                        setState(new AuthState<OutletEvent>(
                                OutletEvent.GET_OUTLET_CATEGORIES_FAILED,
                                error.getCode(),
                                error.getMessage()
                        ));
                    }
                });
    }

    /**
     * Repeats only the load named by the current failure state, and does nothing for any other
     * state. A state must already be set, because getValue() is dereferenced without a null check.
     */
    public void retry() {
        if (getState().getValue().status.equals(OutletEvent.GET_FEATURED_OUTLETS_FAILED)) {
            loadFeaturedOutlets();
        } else if (getState().getValue().status.equals(OutletEvent.GET_OUTLET_CATEGORIES_FAILED)) {
            loadCategories();
        } else if (getState().getValue().status.equals(OutletEvent.GET_OUTLET_DETAIL_FAILED)) {
            loadOutletDetail();
        }
    }
}
