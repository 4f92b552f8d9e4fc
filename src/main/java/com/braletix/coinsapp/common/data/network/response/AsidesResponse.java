/*
 * Wraps the list of asides returned under the JSON key asides, and getTotalSize gives its count.
 */
package com.braletix.coinsapp.common.data.network.response;

import com.braletix.coinsapp.common.data.network.dto.AsideDto;

import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AsidesResponse extends OutletCache {
    @SerializedName("asides")
    public List<AsideDto> asides;

    // Getter
    public List<AsideDto> getAsides() {
        return this.asides;
    }

    /**
     * Reads the list's size directly, so asides must be set first, because a null list makes this
     * throw.
     */
    public int getTotalSize() {
        return this.asides.size();
    }

    // Setter
    public void setAsides(List<AsideDto> asides) {
        this.asides = asides;
    }
}
