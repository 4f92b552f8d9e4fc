/*
 * Loads aside sessions through AsideSummaryLoader and publishes them as a flat list for
 * TravelAdapter. Headings and members alternate in that list. load moves the inherited state
 * through LOADING and then SUCCESS or ERROR. On success it regroups the sessions by category into
 * items, and onCleared disposes the loader.
 */
package app.travel.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.auth.model.AsideCategory;
import app.auth.model.AccountList;
import app.auth.model.AuthSession;
import app.auth.tasks.AsideSummaryLoader;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.travel.model.TravelListItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TravelViewModel extends StateViewModel<TravelViewModel.LoadState> {
    public final AsideSummaryLoader repository;
    public MutableLiveData<List<TravelListItem>> items;

    public TravelViewModel(
            Application application,
            AsideSummaryLoader repository
    ) {
        super(application);

        this.repository = repository;

        this.items = new MutableLiveData<>();
    }

    /**
     * Walks each session's categories, and LinkedHashMaps keep the order in which category keys
     * are first seen. A session in several categories appears under each one. Example: A in [x, y]
     * and B in [y] produce [x, A, y, A, B].
     */
    public List<TravelListItem> groupByCategory(List<AuthSession> items) {
        List<TravelListItem> correctOrder = new ArrayList<>();
        Map<String, List<AuthSession>> categories = new LinkedHashMap<>();
        Map<String, AsideCategory> categoryHeader = new LinkedHashMap<>();

        for (AuthSession item: items) {
            // The first AsideCategory object seen for a key becomes that key's heading.
            for (AsideCategory category: item.accounts) {
                if (!categories.containsKey(category.key)) {
                    List<AuthSession> list = new ArrayList<>();
                    list.add(item);
                    categories.put(category.key, list);
                    // The first AsideCategory seen for a key becomes the header; later ones with the
                    // same key only add members.
                    categoryHeader.put(category.key, category);
                    continue;
                }
                categories.get(category.key).add(item);
            }
        }

        List<String> headerKeys = new ArrayList<>(categoryHeader.keySet());
        for (String headerKey: headerKeys) {
            AsideCategory header = categoryHeader.get(headerKey);

            // manual filter.
            if (header.key.equals("travel")) continue;

            // At this point the category keyed "travel" and all of its members have already been
            // skipped.
            correctOrder.add(header);

            if (categories.get(header.key) != null) {
                correctOrder.addAll(categories.get(header.key));
            }
        }

        return correctOrder;
    }

    public MutableLiveData<List<TravelListItem>> getItems() {
        return items;
    }

    public void load() {
        // The filter and page fields are set on the loader before subscribing, so they apply to
        // this request.
        repository.filter = "travel";
        repository.page = 100;
        setState(new AuthState<>(LoadState.LOADING));
        // Work runs on the io scheduler and the callbacks run on the main thread, which is why
        // LiveData.setValue can be used below.
        repository.subscribe(io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<AccountList>() {
                    @Override
                    public void onSuccess(Result.SuccessResult<AccountList> result) {
                        setState(new AuthState<>(LoadState.SUCCESS));
                        // The state changes to SUCCESS before items is updated, so state observers
                        // run before the list is replaced.
                        items.setValue(groupByCategory(result.value.accounts));
                    }

                    @Override
                    public void onError(Result.ErrorResult error) {
                        // On failure items keeps its previous value, and only the error message is
                        // put into the state.
                        setState(new AuthState<>(LoadState.ERROR,
                                null,
                                error.getMessage()));
                    }
                });
    }

    @Override
    public void onCleared() {
        // Stops the loader when the ViewModel is cleared so its callbacks no longer update this
        // ViewModel.
        this.repository.dispose();
    }

    public enum LoadState {
        LOADING,
        SUCCESS,
        ERROR
    }
}
