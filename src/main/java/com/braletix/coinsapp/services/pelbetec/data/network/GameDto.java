/*
 * Gson-mapped holder for one game entry. The name, image URL, FAQ URL and outlet id array come
 * from the JSON keys in the @SerializedName annotations, and it extends OutletDataSource; the
 * accessors read and write the public fields directly.
 */
package com.braletix.coinsapp.services.pelbetec.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

public class GameDto extends OutletDataSource {

    @SerializedName("name")
    public String name;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("faq_url")
    public String faqUrl;
    /**
     * Both the constructor and the setter store the caller's array itself, so later changes to
     * that array show through getOutletIds.
     */
    @SerializedName("payment_outlet_ids")
    public String[] outletIds;

    /**
     * Unlike the other fields, id has no @SerializedName key.
     */
    public String id;

    /**
     * The no-argument constructor lets Gson build an instance before it fills the fields from
     * JSON.
     */
    public GameDto() {
    }

    public GameDto(String id, String name, String imageUrl, String faqUrl, String[] outletIds) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.faqUrl = faqUrl;
        this.outletIds = outletIds;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String[] getOutletIds() {
        return outletIds;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutletIds(String[] outletIds) {
        this.outletIds = outletIds;
    }
}
