/*
 * Describes a payment account from JSON: its id, the payment outlet it references, and a list of
 * required fields. Each required field has a legend, a name and a value, all strings.
 * RequiredField is an inner class that is not static, so each instance is tied to an enclosing
 * PaymentAccountDto.
 */
package com.braletix.coinsapp.core.outlet.data.network;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentAccountDto extends OutletDataSource {
    @SerializedName("id")
    public String id;
    @SerializedName("payment_outlet")
    public PaymentOutlet paymentOutlet;
    /**
     * Null when required_fields is absent, and otherwise holds one entry per JSON object in the
     * array.
     */
    @SerializedName("required_fields")
    public List<RequiredField> requiredFields;

    // Getter
    public String getId() {
        return this.id;
    }

    public PaymentOutlet getPaymentOutlet() {
        return this.paymentOutlet;
    }

    public List<RequiredField> getRequiredFields() {
        return this.requiredFields;
    }

    // Setter
    public void setId(String id) {
        this.id = id;
    }

    public void setPaymentOutlet(PaymentOutlet paymentOutlet) {
        this.paymentOutlet = paymentOutlet;
    }

    public void setRequiredFields(List<RequiredField> requiredFields) {
        this.requiredFields = requiredFields;
    }

    /**
     * Creating one in code needs an enclosing instance, as in account.new RequiredField().
     */
    public class RequiredField extends OutletDataSource {
        /**
         * legend, name and value are all strings, and the setters store them unchanged.
         */
        @SerializedName("legend")
        public String legend;
        @SerializedName("name")
        public String name;
        @SerializedName("value")
        public String value;

        // Getter
        public String getLegend() {
            return this.legend;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        // Setter
        public void setLegend(String legend) {
            this.legend = legend;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
