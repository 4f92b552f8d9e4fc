/*
 * Gson maps each key straight into a field, with no conversion in this class. Fee and amount are
 * read as BigDecimal, so decimal prices keep their exact digits. The product_info object goes into
 * an untyped map, using Gson's default object types.
 */
package com.braletix.coinsapp.services.pelbetec.data.network;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Map;

/**
 * One product an outlet sells (a load package, a game pin): its code, price and fee, and the
 * free-form product_info attributes. ProductDtoMapper turns it into a Transaction.
 */
public class ProductDto {

    /**
     * The JSON key is "product_id", but the field and getter are named id.
     */
    @SerializedName("product_id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("category")
    public String category;
    @SerializedName("category_id")
    public String categoryId;
    /**
     * Null when absent. Gson builds the BigDecimal from a JSON number or a numeric string; other
     * text makes parsing fail.
     */
    @SerializedName("fee")
    public BigDecimal fee;
    @SerializedName("description")
    public String description;
    @SerializedName("currency")
    public String currency;
    @SerializedName("amount")
    public BigDecimal amount;
    @SerializedName("code")
    public String code;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("logo_url")
    public String logoUrl;
    @SerializedName("payment_outlet_id")
    public String paymentOutletId;
    /**
     * Gson fills this with generic values: nested objects become maps, and every number becomes a
     * Double, so 5 reads back as 5.0.
     */
    @SerializedName("product_info")
    public Map<String, Object> productInfo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPaymentOutletId() {
        return paymentOutletId;
    }

    public Map<String, Object> getProductInfo() {
        return productInfo;
    }
}
