package app.coins.pelbetec.featured;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;

import java.util.List;

/**
 * Passes the extracted list on so the following steps map one GameDto at a time.
 */
public class WrapGamesMapper implements j.e.n.f_2<List<GameDto>, j.e.f_2<GameDto>> {

    public WrapGamesMapper(FeaturedGamesLoader loader) {}

    @Override
    public j.e.f_2<GameDto> apply(List<GameDto> games) {
        return j.e.f_2.a(games);
    }
}
