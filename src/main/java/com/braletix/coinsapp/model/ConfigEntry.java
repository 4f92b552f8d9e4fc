package com.braletix.coinsapp.model;

import java.io.Serializable;

/**
 * One remote setting as ConfigStore keeps it: its key (e.g. "buy_load") and its text value (e.g.
 * "5%"; empty when the feature is off).
 */
public class ConfigEntry implements Serializable {
    public String key;
    public String value;

    public ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
