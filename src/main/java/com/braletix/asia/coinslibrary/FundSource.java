package com.braletix.asia.coinslibrary;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A source of funds that a user can declare in identity verification, such as "salary" or
 * "other". code is sent to the server, name is shown.
 */
public class FundSource implements Serializable {

    public String code;
    public String name;

    public FundSource() {
    }

    public FundSource(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** Reads {"code": ..., "name": ...}; a missing name shows the code. */
    public static FundSource fromJson(JSONObject json) {
        String code = json.optString("code");
        return new FundSource(code, json.optString("name", code));
    }

    /** The first spinner entry, with an empty code, meaning nothing is chosen yet. */
    public static FundSource createPlaceholder() {
        return new FundSource("", "(select)");
    }

    @Override
    public String toString() {
        return name;
    }
}
