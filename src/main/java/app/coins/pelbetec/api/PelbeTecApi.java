package app.coins.pelbetec.api;

import com.braletix.coinsapp.services.pelbetec.data.network.response.GetFeaturedGamesResponse;

import r.l0.f_2;
import r.l0.k_2;

/**
 * Both calls read fixed JSON files by full URL and parse into the same response type.
 */
public interface PelbeTecApi {

    @f_2("https://cdn.assets.example/app-assets/game-credits/featuredGames_android.json")
    @k_2("NoAuth: true")
    j.e.f_2<GetFeaturedGamesResponse> getFeaturedGames();

    @f_2("https://cdn.assets.example/app-assets/game-credits/nonFeaturedGames_android.json")
    @k_2("NoAuth: true")
    j.e.f_2<GetFeaturedGamesResponse> getNonFeaturedGames();
}
