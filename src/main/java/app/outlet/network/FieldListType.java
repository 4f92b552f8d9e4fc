/*
 * Captures List of FieldDto as a Gson type token; its constructor argument is not stored or read.
 */
package app.outlet.network;

import com.braletix.coinsapp.core.outlet.data.network.FieldDto;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FieldListType extends TypeToken<List<FieldDto>> {

    public FieldListType(OutletDtoDeserializer outletDtoDeserializer) {
    }
}
