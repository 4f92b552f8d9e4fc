package com.braletix.coinsapp.core.user.data.network.response;

import com.braletix.coinsapp.core.user.data.network.dto.UserDto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

/**
 * The updated user under "user"; user stays null if that key is absent.
 */
public class UserResponse extends OutletCache {

    @SerializedName("user")
    public UserDto user;

    public UserDto getUser() {
        return user;
    }

    public void setUser(UserDto user) {
        this.user = user;
    }
}
