/*
 * Loads the non-featured games once and filters them by the search query held in queryRelay. The
 * games pass through extract, flatten, DTO-to-model and outlet-tagging steps, are deduplicated and
 * collected into one list. combineLatest pairs that list with the latest query, and each pair is
 * filtered by title into a new list. Only the first subscribe starts the request; cachedGames,
 * when set, lets GameFilterMapper add outlet names to subtitles.
 */
package app.coins.pelbetec.featured;

import androidx.core.util.Pair;

import app.base.task.BaseRequest;
import app.base.task.ResultCallback;
import app.coins.pelbetec.api.PelbeTecApi;
import app.pelbetec.mapper.GameDtoMapper;
import app.model.outlet.Outlet;

import java.util.LinkedList;
import java.util.List;

public class FeaturedGamesSearchLoader extends BaseRequest<List<FeaturedGame>> {

    /**
     * Holds the latest query and replays it to subscribers; each new value refilters the already
     * fetched list without another request.
     */
    public io.reactivex.subjects.BehaviorSubject<String> queryRelay;

    public final PelbeTecApi api;
    public final GameDtoMapper mapper;

    /**
     * Outlets GameFilterMapper uses to tag games; while null, games pass through untouched.
     */
    public LinkedList<Outlet> cachedGames;
    /**
     * Set after the first subscribe call so later calls are ignored.
     */
    public boolean loaded;

    public FeaturedGamesSearchLoader(PelbeTecApi api, GameDtoMapper mapper) {
        this.api = api;
        this.mapper = mapper;
        queryRelay = io.reactivex.subjects.BehaviorSubject.createDefault("");
    }

    @Override
    public io.reactivex.Observable<List<FeaturedGame>> createObservable() {
        // distinct uses FeaturedGame equality, which is not overridden, so it drops repeated
        // references: a game matching two outlets is emitted twice as the same object and kept
        // once.
        return io.reactivex.Observable.combineLatest(
                api.getNonFeaturedGames()
                    .map(new ExtractSearchGamesMapper(this))
                    .flatMap(new WrapSearchGamesMapper(this))
                    .map(new SearchGameDtoToModelMapper(this))
                    .flatMap(new GameFilterMapper(this))
                    .distinct()
                    .toList()
                    .toObservable(),
                queryRelay,
                new io.reactivex.functions.BiFunction<List<FeaturedGame>, String, Pair
                        <List<FeaturedGame>, String>>() {
                    @Override
                    public Pair<List<FeaturedGame>, String> apply(List<FeaturedGame> list, String query) {
                        return new Pair<List<FeaturedGame>, String>(list, query);
                    }
                })
            .flatMap(new io.reactivex.functions.Function<Pair<List<FeaturedGame>, String>, io.reactivex.Observable<List<FeaturedGame>>>() {
                    @Override
                    public io.reactivex.Observable<List<FeaturedGame>> apply(Pair<List<FeaturedGame>, String> pair) {
                        // Each pair is filtered into a fresh list, so the fetched list itself is
                        // never changed by a query.
                        return io.reactivex.Observable.fromIterable(pair.first)
                                .filter(new SearchFilter(this, pair))
                                .toList()
                                .toObservable();
                    }
                });
    }

    /**
     * Static accessor for cachedGames used by GameFilterMapper; the raw LinkedList carries no
     * element type.
     */
    public static LinkedList getCachedGames(FeaturedGamesSearchLoader loader) {
        return loader.cachedGames;
    }

    // subscribes only once
    @Override
    public void subscribe(io.reactivex.Scheduler workScheduler, io.reactivex.Scheduler resultScheduler,
            ResultCallback<List<FeaturedGame>> callback) {
        // The callback of any later call is dropped, so only the first caller receives results.
        if(!loaded) {
            super.subscribe(workScheduler, resultScheduler, callback);
            loaded = true;
        }
    }
}
