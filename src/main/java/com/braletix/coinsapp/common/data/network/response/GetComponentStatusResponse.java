/*
 * Carries the component statuses in a public list with a getter and setter. Since the field has no
 * @SerializedName, its JSON key comes from Gson's field naming policy.
 */
package com.braletix.coinsapp.common.data.network.response;

import com.braletix.coinsapp.common.data.network.dto.ComponentStatusDto;

import app.outlet.network.OutletCache;

import java.util.List;

public class GetComponentStatusResponse extends OutletCache {
    public List<ComponentStatusDto> components;

    public List<ComponentStatusDto> getComponents() {
        return components;
    }

    public void setComponents(List<ComponentStatusDto> components) {
        this.components = components;
    }
}
