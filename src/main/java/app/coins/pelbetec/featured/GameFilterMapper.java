package app.coins.pelbetec.featured;

/**
 * Adds to each game's subtitle the names of cached outlets whose ids appear in its tags.
 */
public class GameFilterMapper implements j.e.n.f_2<FeaturedGame, j.e.f_2<FeaturedGame>> {

    public final FeaturedGamesSearchLoader loader;

    public GameFilterMapper(FeaturedGamesSearchLoader repository) {
        loader = repository;
    }

    // without cached outlets the game passes through unchanged
    @Override
    public j.e.f_2<FeaturedGame> apply(FeaturedGame game) {
        // With a cache, the outlets go through TagFilter for this game, and JoinTagsMapper adds
        // each match's name.
        return FeaturedGamesSearchLoader.getCachedGames(loader) == null ?
                j.e.f_2.d(game) : j.e.f_2.a(FeaturedGamesSearchLoader.getCachedGames(loader))
                        .a(new TagFilter(this, game))
                        .e(new JoinTagsMapper(this, game));
    }
}
