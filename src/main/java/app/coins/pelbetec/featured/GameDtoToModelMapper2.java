package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;

/**
 * Same conversion as GameDtoToModelMapper, applied to the non-featured games of the search loader.
 */
public class GameDtoToModelMapper2 implements io.reactivex.functions.Function<GameDto, FeaturedGame> {

    public final FeaturedGamesSearchLoader loader;

    public GameDtoToModelMapper2(FeaturedGamesSearchLoader loader) {
        this.loader = loader;
    }

    @Override
    public FeaturedGame apply(GameDto gameDto) {
        return loader.mapper.map(gameDto);
    }
}
