package app.model.outlet;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One input field of an outlet. The value holds what the user entered or what was preset.
 */
public class OutletField implements Serializable {
    public String value;
    public String id;
    public String name;
    public String type;
    public boolean required;
    public String label;
    public String helpText;
    public String placeholder;
    public String errorMessage;
    public List<HashMap<String, String>> options;
    public boolean masked;
    public int index;

    // Field names whose values are treated as sensitive.
    public static String[] SENSITIVE_FIELD_NAMES = { "bank_account_number", "cash_card_number",
            "credit_card_number", "account_no", "account_number", "subscriber_id", "consumers_id",
            "payment_reference_number", "order_number", "loan_id", "item_code", "mrn"};

    /**
     * name starts equal to id, so fields built from a key can be looked up by that key.
     */
    public OutletField(String id) {
        this.id = id;
        this.name = id;
    }

    public static OutletField create(String key, String value) {
        OutletField field = new OutletField(key);
        field.value = value;
        return field;
    }

    public static OutletField createRequired(String key, String value) {
        OutletField field = new OutletField(key);
        field.value = value;
        field.required = true;
        return field;
    }

    /**
     * Detects if the field name is one of the sensitive field names.
     *
     * @return True if the field is sensitive
     */
    public boolean isSensitive() {
        // Requires an exact match on name. The name checks below use substring matches instead.
        return Arrays.asList(SENSITIVE_FIELD_NAMES).contains(name);
    }

    /**
     * Detects if the field captures first name
     *
     * @return True if field captures first name
     */
    public boolean isFirstName() {
        // Substring match, so names such as "recipient_first_name" also count.
        return this.name.contains("first_name") || this.name.contains("fname");
    }

    /**
     * Detects if the field captures full name
     *
     * @return True if field captures full name
     */
    public boolean isFullName() {
        // Any name containing one of these parts counts, such as "sender_full_name".
        return this.name.contains("full_name") ||
               this.name.contains("account_holder_name") ||
               this.name.contains("bank_account_name") ||
               this.name.contains("recipient_name");
    }

    /**
     * Detects if the field captures last name
     *
     * @return True if field captures last name
     */
    public boolean isLastName() {
        return this.name.contains("last_name") || this.name.contains("lname");
    }

    /**
     * Detects if the field captures middle name
     *
     * @return True if field captures middle name
     */
    public boolean isMiddleName() {
        return this.name.contains("middle_name") || this.name.contains("mname");
    }

    /**
     * Detects if the field captures phone number
     *
     * @return True if field captures phone number
     */
    public boolean isPhoneNumber() {
        // && binds tighter than ||, so the landline check applies only to contact_no1 names. label
        // is read only in that case and must then be non-null.
        return this.name.contains("phone_number") || this.name.contains("phone")
                || this.name.contains("mobile") || this.name.contains("contact_no1") && !this.label.toLowerCase().contains("landline");
    }

    /**
     * Detects if the field captures personal data
     *
     * @return True if field captures personal data
     */
    public boolean isPersonalData() {
        // Email detection is a substring match on "email".
        return isFullName() || isPhoneNumber() || this.name.contains("email")
                || isFirstName() || isLastName() || isMiddleName();
    }

    // Replaces every digit that is followed by at least four more digits with 'x'.
    public String getMaskedValue() {
        if (value == null) return "";
        // For example, "1234567890" becomes "xxxxxx7890". Digit runs broken by other characters
        // are masked separately, so "1234-5678" stays unchanged.
        return value.replaceAll("\\d(?=\\d{4})", "x");
    }
}
