/*
 * Drives the featured-games screen through three independent loaders: a text search over cached
 * games, the featured-games list, and the game outlet groups. Each loader delivers its result on
 * the main thread into its own LiveData. loadFeaturedGames and loadGameOutlets both report through
 * a single FeaturedGamesState stream, so the current state reflects whichever of them changed it
 * last. loadGameOutlets also fills the search loader's cachedGames with the "gaming_pins_v2"
 * group, so searches run over those outlets. onCleared disposes all three loaders.
 */
package app.pelbetec.view.featured;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.base.task.Result;
import app.base.task.ResultCallback;
import app.auth.viewmodel.AuthState;
import app.auth.viewmodel.StateViewModel;
import app.cashout.outlets.OutletGroup;
import app.coins.pelbetec.featured.FeaturedGame;
import app.coins.pelbetec.featured.FeaturedGamesLoader;
import app.coins.pelbetec.featured.FeaturedGamesSearchLoader;
import app.coins.pelbetec.featured.OutletsLoader;
import app.model.outlet.Outlet;

import java.util.LinkedList;
import java.util.List;

public class FeaturedGamesViewModel extends StateViewModel<FeaturedGamesViewModel.FeaturedGamesState> {

    /**
     * The search loader is fed in two ways: setGames fills its cachedGames, and searchGames pushes
     * queries into its queryRelay.
     */
    public final FeaturedGamesSearchLoader featuredGamesUseCase;
    public final MutableLiveData<List<FeaturedGame>> searchResults = new MutableLiveData<>();
    public final FeaturedGamesLoader featuredGamesRepository;
    public final MutableLiveData<List<FeaturedGame>> featuredGames = new MutableLiveData<>();

    public final OutletsLoader outletsUseCase;
    public final MutableLiveData<List<Outlet>> gamingPinsV2 = new MutableLiveData<>();
    public final MutableLiveData<List<Outlet>> gamingPinsConsole = new MutableLiveData<>();

    public FeaturedGamesViewModel(
            Application application,
            FeaturedGamesSearchLoader featuredGamesUseCase,
            FeaturedGamesLoader featuredGamesRepository,
            OutletsLoader outletsUseCase) {
        super(application);
        this.featuredGamesUseCase = featuredGamesUseCase;
        this.featuredGamesRepository = featuredGamesRepository;
        this.outletsUseCase = outletsUseCase;
    }

    public void setGames(LinkedList<Outlet> gamingPins) {
        // This replaces the search loader's cached outlets; loadGameOutlets calls it whenever a
        // "gaming_pins_v2" group arrives.
        featuredGamesUseCase.cachedGames = gamingPins;
    }

    public void searchGames(String query) {
        // The query is pushed into the relay first, then subscribe attaches a callback that posts
        // each result list to searchResults.
        featuredGamesUseCase.queryRelay.onNext(query);
        featuredGamesUseCase. subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<FeaturedGame>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<FeaturedGame>> result) {
                searchResults.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {

            }
        });
    }

    public MutableLiveData<List<FeaturedGame>> getSearchResults() {
        return searchResults;
    }

    public void loadFeaturedGames() {
        setState(new AuthState<>(FeaturedGamesState.FEATURED_GAMES_LOADING));
        featuredGamesRepository.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<FeaturedGame>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<FeaturedGame>> result) {
                setState(new AuthState<>(FeaturedGamesState.FEATURED_GAMES_SUCCESS));
                featuredGames.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // The featured-games failure passes null as its code and carries only the error
                // message, whereas the outlets failure passes a code as well.
                setState(new AuthState<>(FeaturedGamesState.FEATURED_GAMES_LOADING_FAILED, null, error.getMessage()));
            }
        });
    }

    public MutableLiveData<List<FeaturedGame>> getFeaturedGames() {
        return featuredGames;
    }

    public MutableLiveData<List<Outlet>> getGamingPinsConsole() {
        return gamingPinsConsole;
    }

    public MutableLiveData<List<Outlet>> getGamingPinsV2() {
        return gamingPinsV2;
    }

    public void loadGameOutlets() {
        setState(new AuthState<>(FeaturedGamesState.GAME_OUTLETS_LOADING));
        outletsUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<List<OutletGroup>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<OutletGroup>> result) {
                // The state is set before the groups are published, so observers see
                // GAME_OUTLETS_SUCCESS before either LiveData changes.
                setState(new AuthState<>(FeaturedGamesState.GAME_OUTLETS_SUCCESS));
                for (OutletGroup group : result.value) {
                    // Keys are compared without regard to case, so "GAMING_PINS_V2" also matches;
                    // groups with any other key are ignored. If neither key is present, both
                    // LiveData keep their previous values. A group whose key is null throws
                    // NullPointerException here.
                    if (group.key.equalsIgnoreCase("gaming_pins_v2")) {
                        // The search loader gets a new LinkedList built from the items, while
                        // gamingPinsV2 gets the group's own list.
                        setGames(new LinkedList<>(group.items));
                        gamingPinsV2.setValue(group.items);
                    } else if (group.key.equalsIgnoreCase("gaming_pins_console")) {
                        gamingPinsConsole.setValue(group.items);
                    }
                }
            }

            @Override
            public void onError(Result.ErrorResult error) {
                // Outlet failures carry both the error code and the message.
                setState(new AuthState<>(FeaturedGamesState.GAME_OUTLETS_LOADING_FAILED, error.getCode(), error.getMessage()));
            }
        });
    }

    @Override
    public void onCleared() {
        featuredGamesUseCase.dispose();
        featuredGamesRepository.dispose();
        outletsUseCase.dispose();
    }

    /**
     * A single enum serves both loading flows, so observers must tell them apart by the value's
     * prefix.
     */
    public enum FeaturedGamesState {
        FEATURED_GAMES_LOADING,
        FEATURED_GAMES_SUCCESS,
        FEATURED_GAMES_LOADING_FAILED,
        GAME_OUTLETS_LOADING,
        GAME_OUTLETS_SUCCESS,
        GAME_OUTLETS_LOADING_FAILED
    }
}
