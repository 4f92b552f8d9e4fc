/*
 * Captures the type List of String for Gson; the constructor argument is ignored.
 */
package app.outlet.network;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CategoryListType extends TypeToken<List<String>> {

    public CategoryListType(OutletDtoDeserializer outletDtoDeserializer) {
    }
}
