package app.coins.pelbetec.featured;

import d.i.m.b_2;

import app.base.task.BaseRequest;
import app.base.task.ResultCallback;
import app.coins.pelbetec.api.PelbeTecApi;
import app.pelbetec.mapper.GameDtoMapper;
import app.model.outlet.Outlet;

import java.util.LinkedList;
import java.util.List;

/**
 * Loads non-featured games, tags them from cached outlets, and filters them by title with the
 * current query from queryRelay.
 */
public class FeaturedGamesSearchLoader extends BaseRequest<List<FeaturedGame>> {

    public j.e.r.a<String> queryRelay;

    public final PelbeTecApi api;
    public final GameDtoMapper mapper;

    /**
     * GameFilterMapper reads this cache; while it is null, games get no outlet names in their
     * subtitles.
     */
    public LinkedList<Outlet> cachedGames;
    public boolean loaded;

    public FeaturedGamesSearchLoader(PelbeTecApi api, GameDtoMapper mapper) {
        this.api = api;
        this.mapper = mapper;
        // The seed query "" matches every title in SearchFilter.
        queryRelay = j.e.r.a.f("");
    }

    @Override
    public j.e.f_2<List<FeaturedGame>> createObservable() {
        return j.e.f_2.a(
                api.getNonFeaturedGames()
                    .e(new ExtractGamesMapper2(this))
                    .a(new WrapGamesMapper2(this))
                    .e(new GameDtoToModelMapper2(this))
                    .a(new GameFilterMapper(this))
                    .a()
                    .e()
                    .b(),
                queryRelay,
                new j.e.n.b_2<List<FeaturedGame>, String, b_2
                        <List<FeaturedGame>, String>>() {
                    @Override
                    public b_2<List<FeaturedGame>, String> apply(List<FeaturedGame> list, String query) {
                        return new b_2<List<FeaturedGame>, String>(list, query);
                    }
                })
            .a(new j.e.n.f_2<b_2<List<FeaturedGame>, String>, j.e.f_2<List<FeaturedGame>>>() {
                    @Override
                    public j.e.f_2<List<FeaturedGame>> apply(b_2<List<FeaturedGame>, String> pair) {
                        // Filters the list again for each pair; the list itself is not changed.
                        return j.e.f_2.a(pair.a_4)
                                .a(new SearchFilter(this, pair))
                                .e()
                                .b();
                    }
                });
    }

    /**
     * Static accessor for GameFilterMapper; returns null until cachedGames is set.
     */
    public static LinkedList getCachedGames(FeaturedGamesSearchLoader loader) {
        return loader.cachedGames;
    }

    // subscribes only once
    @Override
    public void subscribe(j.e.i_2 workScheduler, j.e.i_2 resultScheduler,
            ResultCallback<List<FeaturedGame>> callback) {
        // loaded becomes true after the first call, so later subscribe calls and their callbacks
        // are ignored for the life of this loader.
        if(!loaded) {
            super.subscribe(workScheduler, resultScheduler, callback);
            loaded = true;
        }
    }
}
