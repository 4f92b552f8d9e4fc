/*
 * Gson-mapped response that lists estimated delivery times, one DeliveryTimeDto per product, read
 * from the JSON key "delivery-times" and exposed through a getter and setter.
 */
package com.braletix.coinsapp.services.cashout.data.network.response;

import app.outlet.network.OutletDataSource;
import app.outlet.network.OutletCache;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetDeliveryTimesResponse extends OutletCache {

    @SerializedName("delivery-times")
    public List<DeliveryTimeDto> deliveryTimes;

    public List<DeliveryTimeDto> getDeliveryTimes() {
        return deliveryTimes;
    }

    public void setDeliveryTimes(List<DeliveryTimeDto> deliveryTimes) {
        this.deliveryTimes = deliveryTimes;
    }

    /**
     * One entry of the list, holding the product and its estimated delivery time as raw strings
     * with no parsing.
     */
    public static class DeliveryTimeDto extends OutletDataSource {

        /**
         * This field has no annotation, so Gson matches it to the JSON key "product" by its field
         * name.
         */
        public String product;

        /**
         * Maps the snake_case JSON key onto the camelCase field.
         */
        @SerializedName("estimated_delivery_time")
        public String estimatedDeliveryTime;

        public String getEstimatedDeliveryTime() {
            return estimatedDeliveryTime;
        }

        public String getProduct() {
            return product;
        }

        public void setEstimatedDeliveryTime(String estimatedDeliveryTime) {
            this.estimatedDeliveryTime = estimatedDeliveryTime;
        }

        public void setProduct(String product) {
            this.product = product;
        }
    }
}
