package app.cities.api;

import com.braletix.coinsapp.core.assets.data.network.response.GetPhCitiesResponse;

import r.l0.f_2;
import r.l0.k_2;

/**
 * Full URL given here; the static city list is requested with a NoAuth: true header.
 */
public interface CityApi {

    @f_2("https://cdn.exchange.example/app-assets/address/ph/cities.json")
    @k_2("NoAuth: true")
    j.e.f_2<GetPhCitiesResponse> fetchPhCities();
}
