/*
 * Loads the featured games and merges them with option-set entries from a second source. The
 * featured list passes through extract, flatten, DTO-to-model and mark-featured steps and is
 * collected into one list. combineLatest pairs it with each list the repository emits, and every
 * valid option becomes a game placed ahead of the fetched ones. Disposing the loader also disposes
 * the repository.
 */
package app.coins.pelbetec.featured;

import app.base.task.BaseRequest;
import app.auth.tasks.AsideListLoader;
import app.coins.pelbetec.api.PelbeTecApi;
import app.pelbetec.mapper.GameDtoMapper;
import app.model.options.OptionSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeaturedGamesLoader extends BaseRequest<List<FeaturedGame>> {

    public final AsideListLoader repository;

    public final PelbeTecApi api;
    public final GameDtoMapper mapper;

    public FeaturedGamesLoader(PelbeTecApi api, GameDtoMapper mapper, AsideListLoader repository) {
        this.api = api;
        this.repository = repository;
        this.mapper = mapper;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The repository is owned by this loader, so it is disposed along with it.
        repository.dispose();
    }

    @Override
    public io.reactivex.Observable<List<FeaturedGame>> createObservable() {
        // combineLatest emits only after both sources have emitted, then again on each new
        // repository list; the games side emits once.
        return io.reactivex.Observable.combineLatest(
                api.getFeaturedGames()
                        .map(new ExtractGamesMapper(this))
                        .flatMap(new WrapGamesMapper(this))
                        .map(new GameDtoToModelMapper(this))
                        .map(new MarkFeaturedMapper(this))
                        .toList().toObservable(),
                repository.createObservable(),
                new io.reactivex.functions.BiFunction<List<FeaturedGame>, List<OptionSet>, List<FeaturedGame>>() {
                    @Override
                    public List<FeaturedGame> apply(List<FeaturedGame> games, List<OptionSet> options) {
                        // Copies the list so the prepends below leave the list held by
                        // combineLatest untouched for later emissions.
                        games = games == null ? null : new ArrayList<FeaturedGame>(games);
                        if(options != null && !options.isEmpty()) {

                            // reversed so that prepending keeps the options' original order
                            Collections.reverse(options);

                            // Example: options [A, B] are reversed to [B, A]; B is prepended, then
                            // A, giving [A, B, fetched games...].
                            for(OptionSet option : options) {

                                // Options with a null title or key are skipped; the key becomes
                                // bannerUrl, so the entry shows that URL though it is not marked
                                // featured.
                                FeaturedGame featuredGame = (option == null || option.title == null ||
                                        option.key == null) ? null : new FeaturedGame();
                                if(featuredGame != null) {
                                    featuredGame.setTitle(option.title);
                                    featuredGame.setBannerUrl(option.key);
                                    featuredGame.source = option;
                                }

                                // If the fetched list is null, nothing is added and null is
                                // returned.
                                if(games != null && featuredGame != null)
                                    games.add(0, featuredGame);
                            }
                        }
                        return games;
                    }
                }
        );
    }
}
