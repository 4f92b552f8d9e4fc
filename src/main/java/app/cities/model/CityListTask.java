/*
 * Builds the request that fetches the city list and converts the response's cities into City
 * objects through CityMapper.mapArray.
 */
package app.cities.model;

import com.braletix.coinsapp.core.assets.data.network.response.GetPhCitiesResponse;

import app.base.task.BaseRequest;
import app.cities.api.CityApi;
import app.cities.mapper.CityMapper;

import io.reactivex.Observable;

import java.util.List;

public class CityListTask extends BaseRequest<List<City>> {

    public final CityApi api;
    public final CityMapper mapper;

    public CityListTask(CityApi api, CityMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Observable<List<City>> createObservable() {
        return api.fetchPhCities()
                .map(new io.reactivex.functions.Function<GetPhCitiesResponse, List<City>>() {
                    @Override
                    public List<City> apply(GetPhCitiesResponse response) {
                        // Runs once for each response, so the response's whole cities list becomes
                        // a single emitted List of City.
                        return mapper.mapArray(response.getCities());
                    }
                });
    }
}
