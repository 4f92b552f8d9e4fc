/*
 * Search-pipeline counterpart of GameDtoToModelMapper: converts each game DTO into a FeaturedGame
 * with the search loader's GameDtoMapper.
 */
package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;

public class SearchGameDtoToModelMapper implements io.reactivex.functions.Function<GameDto, FeaturedGame> {

    public final FeaturedGamesSearchLoader loader;

    public SearchGameDtoToModelMapper(FeaturedGamesSearchLoader loader) {
        this.loader = loader;
    }

    @Override
    public FeaturedGame apply(GameDto gameDto) {
        // Games built here are not marked featured, so their URL getters return bannerUrl as is.
        return loader.mapper.map(gameDto);
    }
}
