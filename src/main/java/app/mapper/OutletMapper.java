/*
 * Converts an OutletDto into an Outlet in two null-guarded blocks. The first copies identity,
 * products, input fields, amount limits and denominations. After an early return for a null DTO,
 * the second adds provider details, region, product categories and a grouping of products by type.
 * The injected ProductDtoMapper is used twice: once for the flat product list and again per
 * product, where the target amount and currency attributes are written into each product before
 * grouping. A null DTO yields an empty Outlet.
 */
package app.mapper;

import android.text.TextUtils;

import com.braletix.coinsapp.core.outlet.data.network.AmountLimit;
import com.braletix.coinsapp.core.outlet.data.network.DenominationDto;
import com.braletix.coinsapp.core.outlet.data.network.FieldDto;
import com.braletix.coinsapp.core.outlet.data.network.OptionsDto;
import com.braletix.coinsapp.core.outlet.data.network.OutletDto;
import com.braletix.coinsapp.services.pelbetec.data.network.ProductDto;

import app.base.Mapper;
import app.pelbetec.mapper.ProductDtoMapper;
import app.model.outlet.Denomination;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import app.model.outlet.Transaction;
import wallet.util.WalletUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class OutletMapper extends Mapper<OutletDto, Outlet> {

    /**
     * Used by both product steps in map: the flat list and the per-type grouping.
     */
    public final ProductDtoMapper productMapper;

    public OutletMapper(ProductDtoMapper productMapper) {
        this.productMapper = productMapper;
    }

    @Override
    public Outlet map(OutletDto from) {
        Outlet to = new Outlet();

        if (from != null) {
            to.id = from.getId();
            to.name = from.getName();

            // The mapped list is copied into a LinkedList held by the outlet; the same DTOs are
            // mapped again further down for grouping.
            List<Transaction> products = productMapper.mapArray(from.getProducts());
            to.products = new LinkedList<>(products);

            // Fields are keyed by name, so two fields sharing a name leave only the later one in
            // the map.
            HashMap<String, OutletField> fieldMap = new HashMap<>();
            if (from.getFields() != null) {
                for (FieldDto field : from.getFields()) {
                    // Stays null for a null list entry, and the check below then skips that entry.
                    OutletField outletField = null;

                    if (field != null) {
                        outletField = new OutletField(field.getId());
                        outletField.name = field.getName();

                        outletField.label = field.getLabel();
                        outletField.required = field.isRequired();

                        outletField.helpText = field.getHelpText();
                        outletField.placeholder = field.getPlaceholder();
                        field.getHelpLink();
                        // A missing or non-numeric index, such as "abc" or null, falls back to 0,
                        // since Integer.parseInt throws NumberFormatException for both.
                        try {
                            outletField.index = Integer.parseInt(field.getIndex());
                        } catch (NumberFormatException e) {
                            outletField.index = 0;
                        }
                        field.getPattern();
                        outletField.type = field.getType();
                        if (field.getOptions() != null) {
                            // The barcode-scan flag is stored as masked, and the select config
                            // source as errorMessage.
                            outletField.masked = field.getOptions().isBarcoedScanEnabled();
                            field.getOptions().getMaxLength();
                            outletField.errorMessage = field.getOptions().getSelectConfigSource();
                            field.getOptions().getSelectConfigUrl();

                            OptionsDto.SelectConfigDataDto selectConfigData = field.getOptions().getSelectConfigData();
                            // Options are built only when select config data exists; each becomes
                            // a map with "value" and "label" keys, in array order, so two options
                            // give a list of two maps.
                            if (selectConfigData != null) {
                                OptionsDto.OptionsSelectItemDto[] options = selectConfigData.getOptions();
                                List<HashMap<String, String>> items = new ArrayList<>();
                                for (int j = 0; j < options.length; j++) {
                                    HashMap<String, String> item = new HashMap<>();
                                    item.put("value", options[j].getValue());
                                    item.put("label", options[j].getLabel());
                                    items.add(item);
                                }
                                outletField.options = items;
                            }
                        }
                    }
                    if (outletField != null) {
                        fieldMap.put(outletField.name, outletField);
                    }
                }
            }

            to.logoUrl = from.getLogoUrl();
            to.fields = fieldMap;
            to.verificationLevel = from.getVerificationLevelRequirement();
            to.disabledNotice = from.getDisabledNotice();
            to.disclaimerNotice = from.getDisclaimerNotice();
            to.categoryId = from.getOutletCategory();

            // A null or empty category name leaves categoryName at its prior value instead of
            // clearing it.
            if (!TextUtils.isEmpty(from.getOutletCategoryName())) {
                to.categoryName = from.getOutletCategoryName();
            }
            to.defaultCurrency = from.getDefaultCurrency();
            to.paymentMethod = from.getPaymentMethod();
            to.instructions = from.getInstructions();
            to.priority = from.getImportance();
            to.express = from.isExpress();
            // Only the first amount limit is read; a null or empty list leaves minimum, maximum
            // and increment unset by this method.
            if (from.getAmountLimits() != null && from.getAmountLimits().size() > 0) {
                AmountLimit amountLimit = from.getAmountLimits().get(0);
                to.minimumAmount = amountLimit.getMinimum();
                to.maximumAmount = amountLimit.getMaximum();
                to.increment = amountLimit.getIncrement();
            }
            // Each denomination becomes a Denomination of currency and amount in list order; a
            // null or empty list leaves denominations untouched.
            if (from.getDenominations() != null && from.getDenominations().size() > 0) {
                LinkedList<Denomination> denominations = new LinkedList<>();
                for (DenominationDto denomination : from.getDenominations()) {
                    Denomination item = new Denomination(denomination.getCurrency(), denomination.getAmount());
                    denominations.add(item);
                }
                to.denominations = denominations;
            }
            to.phoneRequired = from.isPhoneRequired();
            to.emailRequired = from.isEmailRequired();
        }

        // Everything above sits under from != null, so this return keeps the provider and product
        // steps below from dereferencing a null DTO.
        if (from == null) {
            return to;
        }

        // Provider id, logo and name go into a nested OutletDetails; without a provider, details
        // is not assigned.
        if (from.getPaymentOutletProvider() != null) {
            Outlet.OutletDetails details = new Outlet.OutletDetails();
            details.code = from.getPaymentOutletProvider().getId();
            details.logoUrl = from.getPaymentOutletProvider().getLogoUrl();
            details.name = from.getPaymentOutletProvider().getName();
            from.getPaymentOutletProvider().getProviderCategory();
            from.getPaymentOutletProvider().getRegion();

            to.details = details;
        }
        // Copied whenever the DTO is non-null, whether or not a provider is present.
        to.providerRegion = from.getProviderRegion();
        to.customDenominationAllowed = from.isCustomDenominationAllowed();

        // product categories
        if (from.getProductCategories() != null) {
            List<String> productCategories = from.getProductCategories();
            // Non-empty categories replace the current productCategories content. A null or empty list
            // leaves it unchanged.
            if (productCategories != null && !productCategories.isEmpty()) {
                to.productCategories.clear();
                to.productCategories.addAll(productCategories);
            }
        }

        // Products are mapped a second time, one by one, for grouping; a null or empty array
        // leaves productsByCurrency unassigned.
        ProductDto[] products = from.getProducts();
        if (products != null && products.length > 0) {
            HashMap<String, LinkedList<Transaction>> productMap = new HashMap<>();

            for (int i=0; i<products.length; i++) {
                Transaction product = productMapper.map(products[i]);
                // Any exception here, for example NumberFormatException from a non-numeric
                // target_amount, is printed and reported through WalletUtils, and the product is
                // still grouped below.
                try {
                    // The target amount is normalised into status, e.g. "150.500" becomes "150.5"
                    // and "100.00" becomes "100", because toPlainString avoids the exponent form
                    // that stripTrailingZeros can produce.
                    if (product.getAttributeNames().contains("target_amount")) {
                        String targetAmount = product.attributes.get("target_amount");
                        product.status = new BigDecimal(targetAmount).stripTrailingZeros().toPlainString();
                    }
                    // The target_currency value becomes the description whether or not
                    // target_amount was present.
                    String targetCurrency = product.attributes.get("target_currency");
                    product.description = targetCurrency;
                } catch (Exception e) {
                    e.printStackTrace();
                    WalletUtils.reportException(e);
                }
                // Products are grouped by type into lists kept in arrival order; types A, B, A
                // give A to [p1, p3] and B to [p2].
                if (productMap.containsKey(product.type)) {
                    LinkedList<Transaction> items = productMap.get(product.type);
                    items.add(product);
                } else {
                    LinkedList<Transaction> items = new LinkedList<>();
                    items.add(product);
                    productMap.put(product.type, items);
                }
            }

            // The map is keyed by each product's type value.
            to.productsByCurrency = productMap;
        }

        return to;
    }
}
