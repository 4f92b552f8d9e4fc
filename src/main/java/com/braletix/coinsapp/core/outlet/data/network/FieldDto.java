/*
 * Gson maps one form-field JSON object onto these public fields by their snake_case keys, and each
 * getter returns the stored value unchanged; nothing is checked or converted here.
 */
package com.braletix.coinsapp.core.outlet.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

/**
 * One input field of an outlet's form (account number, name, ...). index comes as text and is
 * parsed by the mapper.
 */
public class FieldDto extends OutletDataSource {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("label")
    public String label;
    /**
     * A primitive, so a missing or null "is_required" leaves it false rather than null.
     */
    @SerializedName("is_required")
    public boolean isRequired;
    @SerializedName("help_text")
    public String helpText;
    @SerializedName("placeholder")
    public String placeholder;
    @SerializedName("help_link")
    public String helpLink;
    /**
     * Kept as the raw JSON text; a missing key leaves it null, so whatever parses it must allow
     * for that.
     */
    @SerializedName("index")
    public String index;
    /**
     * Carried as given; nothing here compiles or applies the pattern.
     */
    @SerializedName("pattern")
    public String pattern;
    @SerializedName("type")
    public String type;
    /**
     * Deserialized as a nested OptionsDto object; it is null when the JSON has no "options" key.
     */
    @SerializedName("options")
    public OptionsDto options;
    /**
     * value and legend are read only through their public fields.
     */
    @SerializedName("value")
    public String value;
    @SerializedName("legend")
    public String legend;

    // Getter
    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isRequired() {
        return this.isRequired;
    }

    public String getHelpText() {
        return this.helpText;
    }

    public String getPlaceholder() {
        return this.placeholder;
    }

    public String getHelpLink() {
        return this.helpLink;
    }

    public String getIndex() {
        return this.index;
    }

    public String getPattern() {
        return this.pattern;
    }

    public String getType() {
        return this.type;
    }

    public OptionsDto getOptions() {
        return this.options;
    }
}
