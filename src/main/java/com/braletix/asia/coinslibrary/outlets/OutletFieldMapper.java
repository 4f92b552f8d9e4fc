package com.braletix.asia.coinslibrary.outlets;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies an outlet's descriptive keys from its JSON (payout-outlets) onto an Outlet, and parses
 * its input fields into OutletFields keyed by field name.
 */
public class OutletFieldMapper {

    public final Outlet outlet;

    public OutletFieldMapper(Outlet outlet) {
        this.outlet = outlet;
    }

    /** Sets logo, icon, region, currency, help, state and the fields of the outlet. */
    public final void map(JSONObject jsonOutlet) throws JSONException {
        outlet.logoUrl = jsonOutlet.optString("logo_url", null);
        outlet.iconUrl = jsonOutlet.optString("icon_url", outlet.logoUrl);
        outlet.regionCode = jsonOutlet.optString("region", null);
        outlet.countryCode = jsonOutlet.optString("provider_region", outlet.regionCode);
        outlet.currency = jsonOutlet.optString("default_currency", null);
        outlet.helpText = jsonOutlet.optString("instructions", null);
        outlet.supportUrl = jsonOutlet.optString("support_url", null);
        outlet.isPhoneRequired = jsonOutlet.optBoolean("is_phone_required", false);
        outlet.isActive = jsonOutlet.optBoolean("is_enabled", true);
        outlet.isDisabled = !outlet.isActive;
        outlet.fields = parseFields(jsonOutlet);
    }

    /**
     * The "fields" array as OutletFields keyed by name (a later field of the same name replaces an
     * earlier one). A missing array gives an empty map; a field without a name throws.
     */
    public static HashMap<String, OutletField> parseFields(JSONObject jsonOutlet) throws JSONException {
        HashMap<String, OutletField> fields = new HashMap<>();
        JSONArray jsonFields = jsonOutlet.optJSONArray("fields");
        if (jsonFields == null) {
            return fields;
        }
        for (int i = 0; i < jsonFields.length(); i++) {
            JSONObject jsonField = jsonFields.getJSONObject(i);
            OutletField field = new OutletField(jsonField.getString("name"));
            field.label = jsonField.optString("label");
            field.type = jsonField.optString("type");
            field.hint = jsonField.optString("help_text");
            field.placeholder = jsonField.optString("placeholder");
            field.pattern = jsonField.optString("pattern");
            field.format = jsonField.optString("format");
            field.locked = jsonField.optBoolean("is_locked", false);
            field.position = jsonField.optInt("index", 0);
            fields.put(field.key, field);
        }
        return fields;
    }
}
