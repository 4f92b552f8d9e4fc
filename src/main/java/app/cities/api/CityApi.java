/*
 * Declares the one Retrofit call that downloads the city list as a single JSON asset.
 */
package app.cities.api;

import com.braletix.coinsapp.core.assets.data.network.response.GetPhCitiesResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface CityApi {

    /**
     * The absolute URL overrides any Retrofit base URL, and the request carries a NoAuth header
     * set to true.
     */
    @GET("https://cdn.exchange.example/app-assets/address/ph/cities.json")
    @Headers("NoAuth: true")
    io.reactivex.Observable<GetPhCitiesResponse> fetchPhCities();
}
