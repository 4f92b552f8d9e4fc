/*
 * First map step of FeaturedGamesLoader's pipeline: pulls the list of game DTOs out of the
 * response so it can be flattened into single items.
 */
package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;
import com.braletix.coinsapp.services.pelbetec.data.network.response.GetFeaturedGamesResponse;

import java.util.List;

public class ExtractGamesMapper implements io.reactivex.functions.Function<GetFeaturedGamesResponse, List<GameDto>> {

    public ExtractGamesMapper(FeaturedGamesLoader loader) {}

    @Override
    public List<GameDto> apply(GetFeaturedGamesResponse response) {
        // If getGames returns null, RxJava rejects the null map result and the stream errors.
        return response.getGames();
    }
}
