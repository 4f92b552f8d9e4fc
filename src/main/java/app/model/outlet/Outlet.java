/*
 * Describes one payment outlet as loaded from the API: identity, notices, amount and fee limits,
 * denominations, products and input fields. Fields are kept in a map keyed by field name and read
 * or written by name, and getSortedFields returns them in display order. Outlets sort by name, and
 * a few predicates test id or categoryId against fixed codes.
 */
package app.model.outlet;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Outlet implements Serializable, Comparable {
    public static final String[] SPECIAL_OUTLET_CODES = { "moneygram_pickup_express" };

    public Date lastUpdated;
    public String id;
    public String name;
    public boolean express;
    public String note;
    public String providerRegion;
    public String label;
    public boolean enabled;
    public OutletDetails details;
    public LinkedList<String> productCategories = new LinkedList<>();
    /**
     * Keyed by OutletField.name, as OutletFieldParser builds it.
     */
    public HashMap<String, OutletField> fields = new HashMap<>();

    public BigDecimal fixedFee;
    public BigDecimal minimumAmount;
    public BigDecimal maximumAmount;
    public BigDecimal percentFee;
    public BigDecimal minFee;
    public BigDecimal maxFee;
    public BigDecimal increment;
    public LinkedList<Denomination> denominations;

    public String logoUrl;
    public int verificationLevel;

    public LinkedList<Transaction> products;
    /**
     * Products grouped by currency code; getProductsFor treats an empty list the same as a missing
     * key.
     */
    public HashMap<String, LinkedList<Transaction>> productsByCurrency;
    public boolean requiresLogin;
    public String paymentMethod;
    public String disclaimerNotice;
    public String disabledNotice;
    public String instructions;
    public boolean phoneRequired;
    public boolean emailRequired;
    public boolean customDenominationAllowed;
    public int priority;
    public boolean hasNotice;
    public String helpText;
    public String defaultCurrency;
    public String categoryName;
    public String categoryId;

    /**
     * Only updates a field that already exists; an unknown name is ignored, not added.
     */
    public void setFieldValue(String fieldName, String value) {
        if (fields != null && fields.containsKey(fieldName)) {
            fields.get(fieldName).value = value;
        }
    }

    /**
     * Returns "" for an unknown name or a null map, but a known field whose value is unset returns
     * null.
     */
    public String getFieldValue(String fieldName) {
        if (fields != null && fields.get(fieldName) != null) {
            return fields.get(fieldName).value;
        }

        return "";
    }

    /**
     * Looks up the products stored under the empty-string currency key; null when there are none.
     */
    public LinkedList<Transaction> getAllProducts() {
        return getProductsFor("");
    }

    /**
     * Returns the stored list itself, or null when the currency is null, absent or maps to an
     * empty list.
     */
    public LinkedList<Transaction> getProductsFor(String currency) {
        if (currency != null && productsByCurrency != null && productsByCurrency.size() > 0 &&
                productsByCurrency.get(currency) != null && productsByCurrency.get(currency).size() > 0) {
            return productsByCurrency.get(currency);
        }

        return null;
    }

    /**
     * Copies the map's values and sorts by index ascending, with required fields first on equal
     * indexes. Example: 2, 1 optional, 1 required sorts as 1 required, 1 optional, 2. A null
     * fields map throws.
     */
    public List<OutletField> getSortedFields() {
        List<OutletField> list = new ArrayList<>(fields.values());

        Collections.sort(list, new Comparator<OutletField>() {
            @Override
            public int compare(OutletField o1, OutletField o2) {
                if (o1.index == o2.index) {
                    if (o1.required && !o2.required) {
                        return -1;
                    } else if (!o1.required && o2.required) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                return Integer.valueOf(o1.index).compareTo(Integer.valueOf(o2.index));
            }
        });

        return list;
    }

    public boolean hasDisclaimer() {
        // Trims first, so a whitespace-only disclaimer counts as absent.
        return disclaimerNotice != null && !TextUtils.isEmpty(disclaimerNotice.trim());
    }

    public boolean hasDisabledNotice() {
        return disabledNotice != null && !TextUtils.isEmpty(disabledNotice.trim());
    }

    @Override
    public int compareTo(Object operand) {

        if (!(operand instanceof Outlet)) {
            throw new ClassCastException("An Outlet object expected.");
        }

        return this.name.compareTo(((Outlet) operand).name);
    }

    public static class OutletDetails implements Serializable {
        public String logoUrl;
        public String code;
        public String name;
    }

    public boolean isAutoSweep() {
        return id != null && id.equals("cashout_travel_autosweep");
    }

    public boolean isEasyTrip() {
        return id != null && id.equals("bills_payment_bayad_travel_easytrip");
    }

    public boolean isWuDeposit() {
        return id != null && id.equals("wu_deposit");
    }

    /**
     * No trim here, unlike hasDisabledNotice, so a whitespace-only notice is not empty.
     */
    public boolean isDisabledNoticeEmpty() {
        return TextUtils.isEmpty(disabledNotice);
    }

    public boolean isEntertainment() {
        return !TextUtils.isEmpty(id) && id.startsWith("entertainment");
    }
    public boolean isSpecialOutlet() {
        // Matches categoryId, not id, against SPECIAL_OUTLET_CODES.
        return categoryId!= null && Arrays.asList(SPECIAL_OUTLET_CODES).contains(categoryId);
    }

}
