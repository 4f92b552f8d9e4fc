/*
 * Predicate that keeps games whose title contains the query text, ignoring case; a null query
 * keeps every game.
 */
package app.coins.pelbetec.featured;

import androidx.core.util.Pair;

import java.util.List;

public class SearchFilter implements io.reactivex.functions.Predicate<FeaturedGame> {

    public final Pair<List<FeaturedGame>, String> query;

    public SearchFilter(io.reactivex.functions.Function<Pair<List<FeaturedGame>, String>,
            io.reactivex.Observable<List<FeaturedGame>>> loader, Pair<List<FeaturedGame>, String> query) {
        this.query = query;
    }

    @Override
    public boolean test(FeaturedGame g) {
        // Both sides are lowercased with the default locale; example: query "ar" keeps the title
        // "Star Quest".
        return query.second == null || g.title.toLowerCase().contains(query.second.toLowerCase());
    }
}
