package app.coins.pelbetec.featured;

import com.google.android.gms.common.util.ArrayUtils;

import app.model.outlet.Outlet;

public class TagFilter implements j.e.n.g_2<Outlet> {

    public final FeaturedGame game;

    public TagFilter(GameFilterMapper loader, FeaturedGame game) {
        this.game = game;
    }

    @Override
    public boolean a(Outlet outletGroup) {
        // Keeps only the outlets whose id is listed in this game's tags.
        return ArrayUtils.contains(game.tags, outletGroup.id);
    }
}
