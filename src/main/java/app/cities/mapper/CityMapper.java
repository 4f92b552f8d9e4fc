/*
 * Turns a city transfer object into a City by copying its city and province strings.
 */
package app.cities.mapper;

import com.braletix.coinsapp.core.assets.data.network.CityDto;

import app.base.Mapper;
import app.cities.model.City;

public class CityMapper extends Mapper<CityDto, City> {

    @Override
    public City map(CityDto source) {
        City city = new City();
        // A null source still yields a City, with both fields left null rather than a null result.
        if (source != null) {
            city.city = source.getCity();
            city.province = source.getProvince();
        }
        return city;
    }
}
