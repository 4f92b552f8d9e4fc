/*
 * First map step of FeaturedGamesSearchLoader's pipeline: pulls the list of game DTOs out of the
 * non-featured response so it can be flattened.
 */
package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;
import com.braletix.coinsapp.services.pelbetec.data.network.response.GetFeaturedGamesResponse;

import java.util.List;

public class ExtractSearchGamesMapper implements io.reactivex.functions.Function<GetFeaturedGamesResponse, List<GameDto>> {

    public ExtractSearchGamesMapper(FeaturedGamesSearchLoader loader) {}

    @Override
    public List<GameDto> apply(GetFeaturedGamesResponse response) {
        // If getGames returns null, RxJava rejects the null map result and the search stream
        // errors.
        return response.getGames();
    }
}
