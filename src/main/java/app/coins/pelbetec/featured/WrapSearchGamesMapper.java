/*
 * flatMap step of the search pipeline that turns the fetched list of game DTOs into single DTOs
 * for per-game mapping and filtering.
 */
package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;

import java.util.List;

public class WrapSearchGamesMapper implements io.reactivex.functions.Function<List<GameDto>, io.reactivex.Observable<GameDto>> {

    public WrapSearchGamesMapper(FeaturedGamesSearchLoader loader) {}

    @Override
    public io.reactivex.Observable<GameDto> apply(List<GameDto> list) {
        // A null list makes fromIterable throw, and the search stream errors.
        return io.reactivex.Observable.fromIterable(list);
    }
}
