/*
 * Maps an outlet description from JSON through Gson, covering notices, instructions,
 * denominations, input fields, provider, category, limits and products. Most fields also have a
 * getter and setter. Four fields (fields, logo URL, verification level and amount limits) have
 * only a getter, so they can be set only through the public field or by deserialization.
 */
package com.braletix.coinsapp.core.outlet.data.network;

import com.braletix.coinsapp.services.cashout.data.network.OutletCategoryDto;
import com.braletix.coinsapp.services.pelbetec.data.network.ProductDto;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeaturedOutletDto extends OutletDataSource {
    @SerializedName("default_currency")
    public String defaultCurrency;
    @SerializedName("disabled_notice")
    public String disabledNotice;
    @SerializedName("disclaimer_notice")
    public String disclaimerNotice;
    @SerializedName("instructions")
    public String instructions;
    /**
     * Null when the key is absent, while an empty JSON array gives an empty list.
     */
    @SerializedName("denominations")
    public List<DenominationDto> denominations;
    @SerializedName("fields")
    public List<FieldDto> fields;
    @SerializedName("id")
    public String id;
    /**
     * This is a primitive boolean, so a missing is_express key leaves it false rather than null.
     */
    @SerializedName("is_express")
    public boolean isExpress;
    @SerializedName("logo_url")
    public String logoUrl;
    @SerializedName("name")
    public String name;
    @SerializedName("payment_method")
    public String paymentMethod;
    @SerializedName("payment_outlet_provider")
    public PaymentOutletProviderDto paymentOutletProvider;
    /**
     * Here the category is a nested object, whereas OutletDto keeps it as a plain string.
     */
    @SerializedName("outlet_category")
    public OutletCategoryDto outletCategory;
    @SerializedName("verification_level_requirement")
    public int verificationLevelRequirement;
    /**
     * Like the verification level, a missing importance key reads as 0, which cannot be told apart
     * from an explicit 0.
     */
    @SerializedName("importance")
    public int importance;
    /**
     * One outlet may carry several limits, and each has a minimum, a maximum and an increment.
     */
    @SerializedName("amount_limits")
    public List<AmountLimit> amountLimits;
    public ProductDto [] products;

    // Getter
    public List<AmountLimit> getAmountLimits() {
        return this.amountLimits;
    }

    public String getDefaultCurrency() {
        return this.defaultCurrency;
    }

    public String getDisabledNotice() {
        return this.disabledNotice;
    }

    public String getDisclaimerNotice() {
        return this.disclaimerNotice;
    }

    public String getInstructions() {
        return this.instructions;
    }

    /**
     * Returns the same list object held in the field, not a copy.
     */
    public List<DenominationDto> getDenominations() {
        return this.denominations;
    }

    public List<FieldDto> getFields() {
        return this.fields;
    }

    public String getId() {
        return this.id;
    }

    /**
     * The getter is named isExpress so it reads as a predicate, and setExpress writes the same
     * field.
     */
    public boolean isExpress() {
        return this.isExpress;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getPaymentMethod() {
        return this.paymentMethod;
    }

    public PaymentOutletProviderDto getPaymentOutletProvider() {
        return this.paymentOutletProvider;
    }

    public OutletCategoryDto getOutletCategory() {
        return this.outletCategory;
    }

    public int getVerificationLevelRequirement() {
        return this.verificationLevelRequirement;
    }

    public int getImportance() {
        return this.importance;
    }

    /**
     * Returns the array itself, so writes into it change this object.
     */
    public ProductDto[] getProducts() {
        return products;
    }

    // Setter

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setDisabledNotice(String disabledNotice) {
        this.disabledNotice = disabledNotice;
    }

    public void setDisclaimerNotice(String disclaimerNotice) {
        this.disclaimerNotice = disclaimerNotice;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setDenominations(List<DenominationDto> denominations) {
        this.denominations = denominations;
    }

    public void setExpress(boolean express) {
        isExpress = express;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setOutletCategory(final OutletCategoryDto outletCategory) {
        this.outletCategory = outletCategory;
    }

    public void setPaymentOutletProvider(PaymentOutletProviderDto paymentOutletProvider) {
        this.paymentOutletProvider = paymentOutletProvider;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setProducts(ProductDto[] products) {
        this.products = products;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
