/*
 * Turns one outlet JSON object into an OutletDto field by field, copying only keys that are
 * present and not JSON null, so absent keys leave the DTO's own defaults. Scalars are read
 * directly. Nested lists and the provider object go to a fresh plain Gson, with this package's
 * TypeToken subclasses supplying their generic list types. Category and provider keys accept
 * either a bare value or an object. Product categories are always rebuilt so that the list starts
 * with "Load".
 */
package app.outlet.network;

import com.braletix.coinsapp.core.outlet.data.network.AmountLimit;
import com.braletix.coinsapp.core.outlet.data.network.DenominationDto;
import com.braletix.coinsapp.core.outlet.data.network.FieldDto;
import com.braletix.coinsapp.core.outlet.data.network.OutletDto;
import com.braletix.coinsapp.core.outlet.data.network.PaymentOutletProviderDto;
import com.braletix.coinsapp.services.pelbetec.data.network.ProductDto;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import wallet.util.WalletUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OutletDtoDeserializer implements JsonDeserializer<OutletDto> {

    @Override
    public OutletDto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws if the element is not an object, for example an array or a JSON
        // null, so the caller must pass a single outlet object.
        JsonObject jsonObject = json.getAsJsonObject();

        OutletDto outletDto = new OutletDto();

        if (hasField(jsonObject, "id")) {
            outletDto.setId(jsonObject.get("id").getAsString());
        }

        if (hasField(jsonObject, "name")) {
            outletDto.setName(jsonObject.get("name").getAsString());
        }

        if (hasField(jsonObject, "outlet_category")) {

            // A primitive is taken as the category itself. An object supplies a name and an id,
            // and the id fills both category setters, so readers of either see the same value. An
            // array sets nothing.
            if (jsonObject.get("outlet_category").isJsonPrimitive()) {
                outletDto.setOutletCategory(jsonObject.get("outlet_category").getAsString());

            } else if (jsonObject.get("outlet_category").isJsonObject()) {

                JsonObject outletCategoryObject = jsonObject.get("outlet_category").getAsJsonObject();

                if (hasField(outletCategoryObject, "name")) {
                    outletDto.setOutletCategoryName(outletCategoryObject.get("name").getAsString());
                }

                if (hasField(outletCategoryObject, "id")) {
                    String outletCategoryId = outletCategoryObject.get("id").getAsString();

                    outletDto.setOutletCategory(outletCategoryId);
                    outletDto.setOutletCategoryId(outletCategoryId);
                }

            }
        }

        // A new Gson has no registered adapters, so nested DTOs are bound by Gson's default
        // reflection, not by this deserializer or by any adapter on the caller's Gson.
        Gson gson = new Gson();

        if (hasField(jsonObject, "products")) {
            // Present but not an array, products makes getAsJsonArray throw and aborts the whole
            // outlet.
            JsonElement productElement = jsonObject.get("products").getAsJsonArray();
            ProductDto[] products = gson.fromJson(productElement, ProductDto[].class);

            outletDto.setProducts(products);
        }

        if (hasField(jsonObject, "disabled_notice")) {
            outletDto.setDisabledNotice(jsonObject.get("disabled_notice").getAsString());
        }

        if (hasField(jsonObject, "disclaimer_notice")) {
            outletDto.setDisclaimerNotice(jsonObject.get("disclaimer_notice").getAsString());
        }

        if (hasField(jsonObject, "default_currency")) {
            outletDto.setDefaultCurrency(jsonObject.get("default_currency").getAsString());
        }

        if (hasField(jsonObject, "amount_limits")) {

            // The subclass carries the full type List of AmountLimit; with a raw List class, Gson
            // would produce generic maps instead of AmountLimit objects.
            AmountLimitListType amountLimitListAdapter = new AmountLimitListType(this);
            Type listType = amountLimitListAdapter.getType();

            List<AmountLimit> amountList = gson.fromJson(
                    jsonObject.get("amount_limits").getAsJsonArray(), listType);

            outletDto.setAmountLimits(amountList);
        }

        if (hasField(jsonObject, "logo_url")) {
            outletDto.setLogoUrl(jsonObject.get("logo_url").getAsString());
        }

        if (hasField(jsonObject, "fields")) {

            FieldListType fieldTypeAdapter = new FieldListType(this);
            Type fieldListType = fieldTypeAdapter.getType();

            List<FieldDto> fieldList = gson.fromJson(jsonObject.get("fields").getAsJsonArray(), fieldListType);

            outletDto.setFields(fieldList);
        }

        if (hasField(jsonObject, "verification_level_requirement")) {

            // getAsInt also accepts a numeric string such as "2", but a non-numeric value throws.
            outletDto.setVerificationLevelRequirement(jsonObject.get("verification_level_requirement").getAsInt());
        }

        if (hasField(jsonObject, "denominations")) {
            DenominationListType denominationListAdapter = new DenominationListType(this);
            Type listType = denominationListAdapter.getType();

            List<DenominationDto> denominationList = gson.fromJson(jsonObject.get("denominations").getAsJsonArray(), listType);

            outletDto.setDenominations(denominationList);
        }

        if (hasField(jsonObject, "payment_outlet_provider")) {

            // A bare id is not turned into a provider: it is only reported together with the
            // outlet id, and no provider is set here.
            if (jsonObject.get("payment_outlet_provider").isJsonPrimitive()) {
                WalletUtils.reportMessage("OutletDtoDeserializer: paymentOutletProviderId" +
                        jsonObject.get("payment_outlet_provider").getAsString() +
                        "outletId: " + outletDto.getId()
                );

            } else if (jsonObject.get("payment_outlet_provider").isJsonObject()) {

                JsonObject paymentProviderObj =
                        jsonObject.get("payment_outlet_provider").getAsJsonObject();

                // Only the object form reaches this point, bound by reflection into a
                // PaymentOutletProviderDto.
                PaymentOutletProviderDto provider = gson.fromJson(paymentProviderObj, PaymentOutletProviderDto.class);

                outletDto.setPaymentOutletProvider(provider);

            }

        }

        if (hasField(jsonObject, "payment_method")) {
            outletDto.setPaymentMethod(jsonObject.get("payment_method").getAsString());
        }

        if (hasField(jsonObject, "instructions")) {
            outletDto.setInstructions(jsonObject.get("instructions").getAsString());
        }

        if (hasField(jsonObject, "importance")) {
            outletDto.setImportance(jsonObject.get("importance").getAsInt());

        }

        if (hasField(jsonObject, "is_express")) {
            // getAsBoolean reads a JSON boolean directly, a string "true" in any case as true, and
            // any other value, including the number 1, as false rather than failing.
            outletDto.setExpress(jsonObject.get("is_express").getAsBoolean());
        }

        if (hasField(jsonObject, "is_email_required")) {
            outletDto.setEmailRequired(jsonObject.get("is_email_required").getAsBoolean());
        }

        if (hasField(jsonObject, "is_phone_required")) {
            outletDto.setPhoneRequired(jsonObject.get("is_phone_required").getAsBoolean());
        }

        if (hasField(jsonObject, "provider_region")) {
            outletDto.setProviderRegion(jsonObject.get("provider_region").getAsString());
        }

        if (hasField(jsonObject, "is_custom_denomination_allowed")) {
            outletDto.setCustomDenominationAllowed(jsonObject.get("is_custom_denomination_allowed").getAsBoolean());
        }

        // Records whether the server list already holds "Load", so the default is added only when
        // it is missing.
        boolean isLoadFound = false;
        List<String> productCategories = new ArrayList<>();

        if (hasField(jsonObject, "product_categories")) {

            CategoryListType categoryListAdapter = new CategoryListType(this);
            Type listType = categoryListAdapter.getType();

            List<String> categories = gson.fromJson(jsonObject.get("product_categories").getAsJsonArray(), listType);

            if (categories != null && !categories.isEmpty()) {

                for (int index = 0; index < categories.size(); index++) {

                    String categoryName = categories.get(index);

                    if (categoryName.equals("Load")) {
                        isLoadFound = true;
                    }

                    // Each "Load" moves to the front and the others keep their order. For example,
                    // ["Food","Load","Games"] becomes ["Load","Food","Games"], and duplicate
                    // "Load" entries are all kept.
                    if (categoryName.equals("Load")) {
                        productCategories.add(0, categoryName);
                    } else {
                        productCategories.add(categoryName);
                    }

                }
            }
        }

        // For example, ["Food"] becomes ["Load","Food"], and a missing, null or empty
        // product_categories gives just ["Load"].
        if (!isLoadFound) {
            // Load category should exist in all outlets
            productCategories.add(0, "Load");
        }

        // Unlike the other fields, this is set unconditionally, so the DTO always gets a non-empty
        // list.
        outletDto.setProductCategories(productCategories);

        return outletDto;
    }

    /**
     * Returns false for a missing key and for an explicit JSON null alike, so "name": null is
     * skipped just like an absent name, while an empty string or 0 still counts as present.
     */
    public boolean hasField(JsonObject object, String fieldName) {
        return object.has(fieldName) &&
                !object.get(fieldName).isJsonNull();
    }

}
