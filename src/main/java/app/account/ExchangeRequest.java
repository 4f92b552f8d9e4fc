/*
 * Holds a conversion between two accounts as strings, builds the form parameters for sending it,
 * and maps two currency codes to the names shown to the user.
 */
package app.account;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ExchangeRequest implements Serializable {
    public String sourceAccount;
    public String targetAccount;
    public String sourceAmount;
    public String targetAmount;
    public String rate;
    public String reference;
    public String note;
    public String sourceCurrency;
    public String targetCurrency;

    /** Converted from this currency (a history entry's exchange). */
    public String getBaseCurrency() {
        return sourceCurrency;
    }

    /**
     * The quote side is the target currency, just as the base side is the source currency.
     */
    public String getQuoteCurrency() {
        return targetCurrency;
    }

    // Returns null when neither a source nor a target amount is set
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("source_account", sourceAccount);
        params.put("target_account", targetAccount);
        // The rate is sent only when non-empty, while both account entries are always put, even
        // when they are null.
        if (!TextUtils.isEmpty(rate))
            params.put("rate", rate);

        // When both amounts are set, only the source amount is sent. For example, source "100"
        // with target "5" yields source_amount=100 and no target_amount.
        if (sourceAmount != null)
            params.put("source_amount", sourceAmount);
        else if (targetAmount != null)
            params.put("target_amount", targetAmount);
        else
            return null;

        return params;
    }

    // PBTC is shown as PHP and CLP as BITS
    public String displaySourceCurrency() {
        if (sourceCurrency != null && sourceCurrency.equals("PBTC"))
            return "PHP";
        else if (sourceCurrency != null && sourceCurrency.equals("CLP"))
            return "BITS";
        else
            return sourceCurrency;
    }

    /**
     * Uses the same mapping as displaySourceCurrency. Any other code, including null, is returned
     * unchanged.
     */
    public String displayTargetCurrency() {
        if (targetCurrency != null && targetCurrency.equals("PBTC"))
            return "PHP";
        else if (targetCurrency != null && targetCurrency.equals("CLP"))
            return "BITS";
        else
            return targetCurrency;
    }

}
