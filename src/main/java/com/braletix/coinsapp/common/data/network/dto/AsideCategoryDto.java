package com.braletix.coinsapp.common.data.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one category an aside belongs to: its code and display title.
 */
public class AsideCategoryDto {
    @SerializedName("code")
    public String code;
    @SerializedName("title")
    public String title;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
