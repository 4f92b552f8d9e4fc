/*
 * Drives the entertainment listing screen through three independent loads. Each load reports
 * progress as ListingEvent states on the shared state stream and publishes its results to
 * LiveData. loadOutlet fetches one outlet by id, and loadAsides fetches featured entertainment
 * asides. loadEntertainmentLists fetches outlet groups and routes the streaming, prepaid and cable
 * groups to their own lists. Callbacks are observed on the Android main thread, so they call
 * setValue directly, and onCleared disposes all three loaders.
 */
package app.entertainment.listing.viewmodel;

import android.app.Application;

import app.auth.model.AccountList;
import app.auth.model.AuthSession;
import app.auth.tasks.AsideSummaryLoader;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.cashout.outlets.OutletGroup;
import app.cashout.outlets.usecase.CashOutOutletsLoader;
import app.model.outlet.Outlet;
import app.outlet.details.OutletDetailsUseCase;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ListingViewModel extends StateViewModel<ListingViewModel.ListingEvent> {

    public final MutableLiveData<List<Outlet>> streamingPlans;
    public final MutableLiveData<List<Outlet>> prepaidPlans;
    public final MutableLiveData<List<Outlet>> cableChannels;
    public final MutableLiveData<List<AuthSession>> asides;
    public final MutableLiveData<Outlet> outlet;
    public final OutletDetailsUseCase outletRepository;
    public final CashOutOutletsLoader entertainmentRepository;
    public final AsideSummaryLoader asidesRepository;

    public MutableLiveData<List<AuthSession>> getAsides() {
        return asides;
    }

    public MutableLiveData<List<Outlet>> getCableChannels() {
        return cableChannels;
    }

    public MutableLiveData<Outlet> getOutlet() {
        return outlet;
    }

    public MutableLiveData<List<Outlet>> getPrepaidPlans() {
        return prepaidPlans;
    }

    public MutableLiveData<List<Outlet>> getStreamingPlans() {
        return streamingPlans;
    }

    public enum ListingEvent {
        GET_OUTLET_LOADING,
        GET_OUTLET_SUCCESS,
        GET_OUTLET_LOADING_FAILED,
        ASIDES_LOADING,
        ASIDES_SUCCESS,
        ASIDES_LOADING_FAILED,
        STREAMING_LOADING,
        STREAMING_SUCCESS,
        STREAMING_LOADING_FAILED,
        PREPAID_PLAN_LOADING,
        PREPAID_PLAN_SUCCESS,
        PREPAID_PLAN_LOADING_FAILED,
        CABLE_CHANNEL_LOADING,
        CABLE_CHANNEL_SUCCESS,
        CABLE_CHANNEL_LOADING_FAILED
    }


    public ListingViewModel(
            Application application,
            OutletDetailsUseCase outletRepository,
            CashOutOutletsLoader entertainmentRepository,
            AsideSummaryLoader asidesRepository
    ) {
        super(application);

        this.outletRepository = outletRepository;
        this.entertainmentRepository = entertainmentRepository;
        this.asidesRepository = asidesRepository;

        streamingPlans = new MutableLiveData<>();
        asides = new MutableLiveData<>();
        prepaidPlans = new MutableLiveData<>();
        cableChannels = new MutableLiveData<>();
        outlet = new MutableLiveData<>();
    }

    public void loadOutlet(String outletId) {

        setState(
                new AuthState<ListingEvent>(ListingEvent.GET_OUTLET_LOADING)
        );

        // The id is stored on the use case before subscribing, so a later call replaces the id
        // used by an earlier one.
        outletRepository.outletId = outletId;
        outletRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<Outlet>() {

            @Override
            public void onSuccess(Result.SuccessResult<Outlet> result) {

                // The success state is set before the outlet value is published, matching the
                // order used by the other loads.
                setState(
                        new AuthState<ListingEvent>(ListingEvent.GET_OUTLET_SUCCESS)
                );

                outlet.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {

                setState(
                        new AuthState<>(
                            ListingEvent.GET_OUTLET_LOADING_FAILED,
                            error.getCode(),
                            error.getMessage()
                        )
                );
            }
        });
    }

    public void loadAsides() {

        setState(
                new AuthState<>(ListingEvent.ASIDES_LOADING)
        );

        // The filter is fixed to "featured_entertainment,entertainment", the same "first,second"
        // form that AsideViewModel.filterAsides builds from its excluded key and category.
        asidesRepository.filter = String.format("%s,%s", "featured_entertainment", "entertainment");

        asidesRepository.page = 100;
        asidesRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<AccountList>() {
            @Override
            public void onSuccess(Result.SuccessResult<AccountList> result) {

                setState(
                        new AuthState<ListingEvent>(ListingEvent.ASIDES_SUCCESS)
                );

                // No entry is split out here as in AsideViewModel, and a null accounts list is
                // published as it stands.
                asides.setValue(result.value.accounts);
            }

            @Override
            public void onError(Result.ErrorResult error) {

                setState(
                        new AuthState<>(
                                ListingEvent.ASIDES_LOADING_FAILED,
                                error.getCode(),
                                error.getMessage()
                        )
                );
            }

        });

    }

    public void loadEntertainmentLists() {

        // All three loading states are set together because one request supplies all three lists.
        setState(new AuthState<>(ListingEvent.STREAMING_LOADING));
        setState(new AuthState<>(ListingEvent.PREPAID_PLAN_LOADING));
        setState(new AuthState<>(ListingEvent.CABLE_CHANNEL_LOADING));

        // The outlet type is set on the loader before subscribing, just as loadOutlet sets the
        // outlet id.
        entertainmentRepository.outletType = "entertainment_android_v1";
        entertainmentRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<OutletGroup>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<OutletGroup>> result) {

                // The three group keys this screen shows, written in lower case so they can be
                // compared with the lower-cased keys recorded below.
                List<String> completedGroups = Arrays.asList(
                        "entertainment_pins_streaming",
                        "entertainment_pins_prepaid",
                        "bills_payment_cable_provider"
                );

                List<String> loadedGroups = new ArrayList<>();


                // Example: a response with groups "Entertainment_Pins_Streaming" and "other"
                // publishes the streaming plans, records "entertainment_pins_streaming" and
                // ignores "other"; the prepaid and cable lists then get empty lists in the loop
                // below.
                for (OutletGroup group : result.value) {
                    if (dispatchOutlets(group.key, group.items)) {
                        loadedGroups.add(group.key.toLowerCase(Locale.ROOT));
                    }
                }

                // Groups missing from the response are published as empty lists
                for (String group : completedGroups) {
                    // This step gives every list a value on each successful response; a key that
                    // appears twice in the response has its list and success state set twice.
                    if (!loadedGroups.contains(group)) {
                        dispatchOutlets(group, new ArrayList<Outlet>());
                    }
                }
            }

            // Matches the key ignoring case, sets that group's success state and then its list,
            // and returns whether the key was one of the three; an unmatched key changes nothing.
            public final boolean dispatchOutlets(String key, List<Outlet> data) {

                if (key.equalsIgnoreCase("entertainment_pins_streaming")) {
                    setState(new AuthState<ListingEvent>(ListingEvent.STREAMING_SUCCESS));
                    streamingPlans.setValue(data);
                    return true;
                }
                else if (key.equalsIgnoreCase("entertainment_pins_prepaid")) {
                    setState(new AuthState<ListingEvent>(ListingEvent.PREPAID_PLAN_SUCCESS));

                    prepaidPlans.setValue(data);
                    return true;
                }
                else if (key.equalsIgnoreCase("bills_payment_cable_provider")) {
                    setState(new AuthState<ListingEvent>(ListingEvent.CABLE_CHANNEL_SUCCESS));

                    cableChannels.setValue(data);
                    return true;
                }
                else {
                    return false;
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {

                // The whole request reports a single failure state, STREAMING_LOADING_FAILED; the
                // prepaid and cable lists get no failure state and keep their previous values.
                setState(
                        new AuthState<>(
                                ListingEvent.STREAMING_LOADING_FAILED,
                                error.getCode(),
                                error.getMessage()
                        )
                );
            }
        });
    }

    @Override
    public void onCleared() {
        // All three loaders are released together when the view model is cleared, since any of
        // them may have been subscribed.
        outletRepository.dispose();
        entertainmentRepository.dispose();
        asidesRepository.dispose();
    }
}
