/*
 * Captures List of DenominationDto as a Gson type token; its constructor argument is neither
 * stored nor read.
 */
package app.outlet.network;

import com.braletix.coinsapp.core.outlet.data.network.DenominationDto;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DenominationListType extends TypeToken<List<DenominationDto>> {

    public DenominationListType(OutletDtoDeserializer outletDtoDeserializer) {
    }
}
