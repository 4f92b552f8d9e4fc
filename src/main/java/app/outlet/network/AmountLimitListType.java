/*
 * Captures the generic type List of AmountLimit for Gson; the constructor argument is neither
 * stored nor read.
 */
package app.outlet.network;

import com.braletix.coinsapp.core.outlet.data.network.AmountLimit;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AmountLimitListType extends TypeToken<List<AmountLimit>> {

    public AmountLimitListType(OutletDtoDeserializer outletDtoDeserializer) {
    }
}
