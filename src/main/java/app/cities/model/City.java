/*
 * Serializable holder for a city name and its province, filled by CityMapper.
 */
package app.cities.model;

import java.io.Serializable;

public class City implements Serializable {
    public String city;
    public String province;
}
