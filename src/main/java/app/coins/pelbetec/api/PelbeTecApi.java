/*
 * Retrofit endpoints that fetch the featured and non-featured game lists as static JSON at fixed
 * absolute URLs. Both are parsed into GetFeaturedGamesResponse and returned as RxJava observables.
 */
package app.coins.pelbetec.api;

import com.braletix.coinsapp.services.pelbetec.data.network.response.GetFeaturedGamesResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface PelbeTecApi {

    @GET("https://cdn.assets.example/app-assets/game-credits/featuredGames_android.json")
    @Headers("NoAuth: true")
    io.reactivex.Observable<GetFeaturedGamesResponse> getFeaturedGames();

    /**
     * Shares the featured response type, so both lists feed pipelines of the same shape.
     */
    @GET("https://cdn.assets.example/app-assets/game-credits/nonFeaturedGames_android.json")
    @Headers("NoAuth: true")
    io.reactivex.Observable<GetFeaturedGamesResponse> getNonFeaturedGames();
}
