package com.braletix.asia.coinslibrary.teller;

import android.content.Context;

import com.braletix.asia.coinslibrary.AtmLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * The fixed teller map points shipped with the app: ATMs (assets/atm_locations.json) and partner
 * merchants (assets/merchant_locations.json), each a JSON array. A missing or unreadable file
 * gives an empty list, so the map simply shows no such markers.
 */
public class TellerLocations {

    public static LinkedList<AtmLocation> getAtmLocations(Context context) {
        return read(context, "atm_locations.json", new TypeToken<LinkedList<AtmLocation>>() {}.getType());
    }

    public static LinkedList<MerchantLocation> getMerchantLocations(Context context) {
        return read(context, "merchant_locations.json", new TypeToken<LinkedList<MerchantLocation>>() {}.getType());
    }

    private static <T> LinkedList<T> read(Context context, String assetName, Type type) {
        try (InputStream is = context.getAssets().open(assetName)) {
            LinkedList<T> list = new Gson().fromJson(new InputStreamReader(is, StandardCharsets.UTF_8), type);
            return list != null ? list : new LinkedList<T>();
        } catch (Exception e) {
            return new LinkedList<T>();
        }
    }
}
