package com.braletix.coinsapp.util;

import com.braletix.coinsapp.model.ConfigEntry;

import java.util.HashMap;

/**
 * Process-wide store of remote settings by key (e.g. "buy_load" holds the load bonus text).
 * A key that was never set reads as absent.
 */
public class ConfigStore {

    private static final HashMap<String, ConfigEntry> configs = new HashMap<String, ConfigEntry>();

    public static HashMap<String, ConfigEntry> getConfigs() {
        return configs;
    }
}
