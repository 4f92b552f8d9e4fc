/*
 * flatMap step that turns a fetched list of game DTOs into single DTOs, so each is mapped on its
 * own before toList rebuilds the list.
 */
package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;

import java.util.List;

public class WrapGamesMapper implements io.reactivex.functions.Function<List<GameDto>, io.reactivex.Observable<GameDto>> {

    public WrapGamesMapper(FeaturedGamesLoader loader) {}

    @Override
    public io.reactivex.Observable<GameDto> apply(List<GameDto> games) {
        // An empty list completes at once, and toList then yields an empty list.
        return io.reactivex.Observable.fromIterable(games);
    }
}
