/*
 * Predicate that keeps outlets whose id appears in the game's tags, used by GameFilterMapper to
 * choose which outlet names to join.
 */
package app.coins.pelbetec.featured;

import com.google.android.gms.common.util.ArrayUtils;

import app.model.outlet.Outlet;

public class TagFilter implements io.reactivex.functions.Predicate<Outlet> {

    public final FeaturedGame game;

    public TagFilter(GameFilterMapper loader, FeaturedGame game) {
        this.game = game;
    }

    @Override
    public boolean test(Outlet outlet) {
        return ArrayUtils.contains(game.tags, outlet.id);
    }
}
