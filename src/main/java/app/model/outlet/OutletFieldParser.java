/*
 * Turns an outlet's JSON "fields" array into OutletField objects keyed by field name.
 */
package app.model.outlet;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutletFieldParser {
    /**
     * A missing or empty array yields an empty map. id and name must be present or JSONException
     * propagates, while the other attributes default to "" or false. When two fields share a name,
     * the later one replaces the earlier.
     */
    public static HashMap<String, OutletField> parseFields(JSONObject objOutlet) throws JSONException {
        HashMap<String, OutletField> fields = new HashMap<>();

        JSONArray jsonFields = objOutlet.optJSONArray("fields");

        if (jsonFields != null && jsonFields.length() > 0) {
            for (int j = 0; j < jsonFields.length(); j++) {
                JSONObject jsonField = jsonFields.getJSONObject(j);

                OutletField field = new OutletField(jsonField.getString("id"));
                field.name = jsonField.getString("name");
                field.label = jsonField.optString("label");
                field.required = jsonField.optBoolean("is_required");
                field.helpText = jsonField.optString("help_text");
                field.placeholder = jsonField.optString("placeholder");
                String helpLink = jsonField.optString("help_link");
                // index falls back to 0 when absent or not convertible to an int, so such fields
                // sort at index 0.
                try {
                    field.index = jsonField.getInt("index");
                } catch(JSONException ex) {
                    field.index = 0;
                }
                String pattern = jsonField.optString("pattern");
                field.type = jsonField.optString("type");

                fields.put(field.name, field);
            }
        }

        return fields;
    }
 }
