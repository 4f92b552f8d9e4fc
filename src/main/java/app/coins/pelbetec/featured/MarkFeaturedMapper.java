/*
 * Sets featured on each game in place and returns it, which enables the gameId image fallback in
 * FeaturedGame's URL getters.
 */
package app.coins.pelbetec.featured;

public class MarkFeaturedMapper implements io.reactivex.functions.Function<FeaturedGame, FeaturedGame> {

    public MarkFeaturedMapper(FeaturedGamesLoader loader) {}

    @Override
    public FeaturedGame apply(FeaturedGame featuredGame) {
        featuredGame.featured = true;
        return featuredGame;
    }
}
