/*
 * Appends one outlet's name to a game's subtitle, comma-separated, changing and returning the same
 * game object.
 */
package app.coins.pelbetec.featured;

import app.model.outlet.Outlet;

public class JoinTagsMapper implements io.reactivex.functions.Function<Outlet, FeaturedGame> {

    public final FeaturedGame game;

    public JoinTagsMapper(GameFilterMapper loader, FeaturedGame game) {
        this.game = game;
    }

    @Override
    public FeaturedGame apply(Outlet outlet) {
        String subtitle = game.getSubtitle();
        // Example: null subtitle and outlet A gives "A"; outlet B then gives "A, B".
        game.subtitle = (subtitle == null) ? outlet.name :
                String.format("%s, %s", game.getSubtitle(), outlet.name);
        return game;
    }
}
