/*
 * Holds the cities array from the response, read through getCities, and it stays null if the JSON
 * lacks a cities key.
 */
package com.braletix.coinsapp.core.assets.data.network.response;

import com.braletix.coinsapp.core.assets.data.network.CityDto;

import app.outlet.network.OutletCache;

public class GetPhCitiesResponse extends OutletCache {
    public CityDto[] cities;

    public CityDto[] getCities() {
        return cities;
    }
}
