package com.braletix.coinsapp.core.assets.data.network;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the Philippine cities asset (address forms): the city and its province.
 */
public class CityDto {

    @SerializedName(value = "city", alternate = {"name"})
    public String city;

    @SerializedName("province")
    public String province;

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
