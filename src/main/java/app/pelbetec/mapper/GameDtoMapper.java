/*
 * Converts a network game record into a FeaturedGame, and returns a FeaturedGame with default
 * field values when the input is null.
 */
package app.pelbetec.mapper;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;

import app.base.Mapper;
import app.coins.pelbetec.featured.FeaturedGame;

public class GameDtoMapper extends Mapper<GameDto, FeaturedGame> {
    @Override
    public FeaturedGame map(GameDto input) {
        FeaturedGame output = new FeaturedGame();
        if (input != null) {
            output.gameId = input.getId();
            output.title = input.getName();
            // The name field takes the FAQ url, while title takes the record's name.
            output.name = input.getFaqUrl();
            output.bannerUrl = input.getImageUrl();
            output.tags = input.getOutletIds();
        }
        return output;
    }
}
