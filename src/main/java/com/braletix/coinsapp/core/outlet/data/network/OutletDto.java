/*
 * Maps a full outlet from JSON through Gson. It covers currency, notices, instructions,
 * denominations and input fields. It also holds flags for express use, required email, required
 * phone and custom denominations. The rest covers the provider, limits, product categories, region
 * and products. Every field is public and also has its own getter and setter. Unlike
 * FeaturedOutletDto, the category is a string, with separate id and name fields beside it.
 */
package com.braletix.coinsapp.core.outlet.data.network;

import com.braletix.coinsapp.services.pelbetec.data.network.ProductDto;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OutletDto extends OutletDataSource {
    @SerializedName("default_currency")
    public String defaultCurrency;
    @SerializedName("disabled_notice")
    public String disabledNotice;
    @SerializedName("disclaimer_notice")
    public String disclaimerNotice;
    @SerializedName("instructions")
    public String instructions;
    /**
     * Null when denominations is absent from the JSON, while an empty array yields an empty list.
     */
    @SerializedName("denominations")
    public List<DenominationDto> denominations;
    @SerializedName("fields")
    public List<FieldDto> fields;
    @SerializedName("id")
    public String id;
    /**
     * The email, phone, express and custom-denomination flags are primitive booleans, so any key
     * missing from the JSON leaves its flag false.
     */
    @SerializedName("is_email_required")
    public boolean isEmailRequired;
    @SerializedName("is_phone_required")
    public boolean isPhoneRequired;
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
     * These are primitive ints, so an absent verification_level_requirement or importance key
     * reads as 0, the same as an explicit 0.
     */
    @SerializedName("verification_level_requirement")
    public int verificationLevelRequirement;
    @SerializedName("importance")
    public int importance;
    /**
     * This is a list because one outlet can carry several limits, each with a minimum, a maximum
     * and an increment.
     */
    @SerializedName("amount_limits")
    public List<AmountLimit> amountLimits;
    /**
     * The product categories are plain strings, not category objects.
     */
    @SerializedName("product_categories")
    public List<String> productCategories;
    @SerializedName("provider_region")
    public String providerRegion;
    @SerializedName("is_custom_denomination_allowed")
    public boolean isCustomDenominationAllowed;
    /**
     * Here the category arrives as a single string, whereas FeaturedOutletDto maps outlet_category
     * to an object.
     */
    @SerializedName("outlet_category")
    public String outletCategory;
    public String outletCategoryId;
    public String outletCategoryName;
    /**
     * The same naming rule applies to products, which is an array rather than a list.
     */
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

    public List<DenominationDto> getDenominations() {
        return this.denominations;
    }

    public List<FieldDto> getFields() {
        return this.fields;
    }

    public String getId() {
        return this.id;
    }

    public boolean isExpress() {
        // The getter for isExpress drops the get prefix, and setExpress writes the same field.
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

    public String getOutletCategory() {
        return this.outletCategory;
    }

    public int getVerificationLevelRequirement() {
        return this.verificationLevelRequirement;
    }

    public int getImportance() {
        return this.importance;
    }

    public boolean isPhoneRequired() {
        return this.isPhoneRequired;
    }

    public boolean isEmailRequired() {
        return this.isEmailRequired;
    }

    public List<String> getProductCategories() {
        return this.productCategories;
    }

    public ProductDto[] getProducts() {
        // Returns the array itself, so writes into it change this object.
        return products;
    }

    public String getProviderRegion() {
        return this.providerRegion;
    }

    public boolean isCustomDenominationAllowed() {
        return this.isCustomDenominationAllowed;
    }

    public String getOutletCategoryId() {
        return outletCategoryId;
    }

    public String getOutletCategoryName() {
        return outletCategoryName;
    }

    // Setter

    public void setAmountLimits(List<AmountLimit> amountLimits) {
        // Setters store the reference they are given, so later changes to a passed-in list show up
        // here.
        this.amountLimits = amountLimits;
    }

    /**
     * Setters that take a final String value assign it unchanged, with no trimming or checks.
     */
    public void setDefaultCurrency(final String value) {
        this.defaultCurrency = value;
    }

    public void setDisabledNotice(final String value) {
        this.disabledNotice = value;
    }

    public void setDisclaimerNotice(final String value) {
        this.disclaimerNotice = value;
    }

    public void setInstructions(final String value) {
        this.instructions = value;
    }

    public void setDenominations(List<DenominationDto> denominations) {
        this.denominations = denominations;
    }

    public void setExpress(boolean isExpress) {
        this.isExpress = isExpress;
    }

    public void setFields(List<FieldDto> fields) {
        this.fields = fields;
    }

    public void setId(final String value) {
        this.id = value;
    }

    public void setLogoUrl(final String value) {
        this.logoUrl = value;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setOutletCategory(final String outletCategory) {
        this.outletCategory = outletCategory;
    }

    public void setPaymentOutletProvider(PaymentOutletProviderDto paymentOutletProvider) {
        this.paymentOutletProvider = paymentOutletProvider;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    /**
     * Writes isEmailRequired, and setPhoneRequired below does the same for the phone flag.
     */
    public void setEmailRequired(boolean emailRequired) {
        isEmailRequired = emailRequired;
    }

    public void setPhoneRequired(boolean phoneRequired) {
        isPhoneRequired = phoneRequired;
    }

    public void setProductCategories(List<String> productCategories) {
        this.productCategories = productCategories;
    }

    public void setProducts(ProductDto[] products) {
        this.products = products;
    }

    public void setProviderRegion(final String value) {
        this.providerRegion = value;
    }

    /**
     * Stores into isCustomDenominationAllowed, which the isCustomDenominationAllowed() getter
     * reads back.
     */
    public void setCustomDenominationAllowed(boolean customDenominationAllowed) {
        this.isCustomDenominationAllowed = customDenominationAllowed;
    }

    public void setOutletCategoryId(String outletCategoryId) {
        this.outletCategoryId = outletCategoryId;
    }

    public void setOutletCategoryName(String outletCategoryName) {
        this.outletCategoryName = outletCategoryName;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Accepts any int, including negatives, because nothing here bounds the level.
     */
    public void setVerificationLevelRequirement(int verificationLevelRequirement) {
        this.verificationLevelRequirement = verificationLevelRequirement;
    }
}
