package app.coins.pelbetec.featured;

import d.i.m.b_2;

import java.util.List;

public class SearchFilter implements j.e.n.g_2<FeaturedGame> {

    public final b_2<List<FeaturedGame>, String> query;

    public SearchFilter(j.e.n.f_2<b_2<List<FeaturedGame>, String>,
            j.e.f_2<List<FeaturedGame>>> loader, b_2<List<FeaturedGame>, String> query) {
        this.query = query;
    }

    @Override
    public boolean a(FeaturedGame g) {
        // Case-insensitive substring match on the title. A null or empty query keeps every game.
        // Titles must be non-null.
        return query.b == null || g.title.toLowerCase().contains(query.b.toLowerCase());
    }
}
