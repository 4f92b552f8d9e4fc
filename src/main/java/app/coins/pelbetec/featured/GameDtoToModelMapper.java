/*
 * Rx step that converts each game DTO into a FeaturedGame with the loader's shared GameDtoMapper.
 */
package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;

public class GameDtoToModelMapper implements io.reactivex.functions.Function<GameDto, FeaturedGame> {

    public final FeaturedGamesLoader loader;

    public GameDtoToModelMapper(FeaturedGamesLoader loader) {
        this.loader = loader;
    }

    @Override
    public FeaturedGame apply(GameDto src) {
        // A null result from the mapper makes RxJava error the stream.
        return loader.mapper.map(src);
    }
}
