/*
 * Describes input options for a field from JSON: barcode scanning, a maximum length, and select
 * configuration given as inline data, a source string and a URL. Only getters are defined, so
 * values come from deserialization or from the public fields. The two nested types hold the inline
 * option list as label and value pairs.
 */
package com.braletix.coinsapp.core.outlet.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

public class OptionsDto extends OutletDataSource {
    @SerializedName("is_barcode_scan_enabled")
    public boolean isBarcoedScanEnabled;
    /**
     * This is an int, so an absent max_length key reads as 0.
     */
    @SerializedName("max_length")
    public int maxLength;
    @SerializedName("select_config_data")
    public SelectConfigDataDto selectConfigData;
    @SerializedName("select_config_source")
    public String selectConfigSource;
    @SerializedName("select_config_url")
    public String selectConfigUrl;

    // Getter
    public int getMaxLength() {
        return this.maxLength;
    }

    public SelectConfigDataDto getSelectConfigData() {
        return this.selectConfigData;
    }

    public String getSelectConfigSource() {
        return this.selectConfigSource;
    }

    public String getSelectConfigUrl() {
        return this.selectConfigUrl;
    }

    public boolean isBarcoedScanEnabled() {
        return this.isBarcoedScanEnabled;
    }

    /**
     * Pairs a label with a value, both plain strings, and both can be read only through getters.
     */
    public static class OptionsSelectItemDto extends OutletDataSource {
        public String label;
        public String value;

        // Getter
        public String getLabel() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }

    }

    public static class SelectConfigDataDto extends OutletDataSource {
        /**
         * Holds the inline options as an array, which is null when select_config_data has no
         * options key.
         */
        public OptionsSelectItemDto[] options;

        // Getter
        public OptionsSelectItemDto[] getOptions() {
            return options;
        }
    }
}
