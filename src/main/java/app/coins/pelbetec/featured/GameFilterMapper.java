/*
 * Rx flatMap step that appends to each game the names of the cached outlets whose ids appear in
 * its tags.
 */
package app.coins.pelbetec.featured;

public class GameFilterMapper implements io.reactivex.functions.Function<FeaturedGame, io.reactivex.Observable<FeaturedGame>> {

    public final FeaturedGamesSearchLoader loader;

    public GameFilterMapper(FeaturedGamesSearchLoader repository) {
        loader = repository;
    }

    // without cached outlets the game passes through unchanged
    @Override
    public io.reactivex.Observable<FeaturedGame> apply(FeaturedGame game) {
        // Each matching outlet emits the same game object after appending its name, so one game
        // may come out several times; defaultIfEmpty emits it once when no outlet matches.
        return FeaturedGamesSearchLoader.getCachedGames(loader) == null ?
                io.reactivex.Observable.just(game) : io.reactivex.Observable.fromIterable(FeaturedGamesSearchLoader.getCachedGames(loader))
                        .filter(new TagFilter(this, game))
                        .map(new JoinTagsMapper(this, game))
                        .defaultIfEmpty(game);
    }
}
