/*
 * Fetches an outlet's fee tiers from the remote API and computes the fee for an amount. loadTiers
 * appends tiers page by page and calculateFee reads them, so loading must come first. feeType 1
 * selects payout fees and any other value selects payin fees, in both the URL and the response
 * array key.
 */
package app.model.outlet;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeSchedule {
    public List<FeeTier> tiers;
    public String outletCode;
    public int feeType;

    public FeeSchedule(String outletCode, int feeType) {
        this.outletCode = outletCode;
        this.feeType = feeType;
        tiers = new LinkedList<>();
    }

    public FeeSchedule() {
        // The empty list is immutable: calculateFee returns zero, and loadTiers returns false at
        // its first tier.
        tiers = Collections.emptyList();
    }

    /**
     * Uses only the first tier whose inclusive from..until range holds the amount; the fee is the
     * fixed amount plus amount times feePercent, rounded half-up to two places. Example: 1000 with
     * a fixed 10 and a percent of 0.015 gives 10 + 15.00 = 25.00; no matching tier gives zero.
     */
    public BigDecimal calculateFee(BigDecimal amount) {
        BigDecimal fee = BigDecimal.ZERO;
        for (FeeTier tier: tiers) {
            if (amount.compareTo(tier.from) >= 0 && amount.compareTo(tier.until) <= 0) {
                fee = fee.add(tier.feeAmount);
                fee = fee.add(amount.multiply(tier.feePercent).setScale(2, RoundingMode.HALF_UP));
                // Returns the scale-0 constant, so a computed 0.00 comes back as plain zero.
                if (fee.compareTo(BigDecimal.ZERO) == 0) return BigDecimal.ZERO;
                break;
            }
        }
        return fee;
    }

    public boolean loadTiers(Context context) {
        int pageNum = 1;
        try {
            // Starts at page 1 and stops once meta.next_page is missing or 0.
            while (pageNum != 0) {
                String urlStr;
                if (feeType == 1) {
                    urlStr = "https://api.wallet.example/v3/payout-outlet-fees/?currency=PHP&per_page=100&payment_outlet=" + outletCode;
                } else {
                    urlStr = "https://api.wallet.example/v3/payin-outlet-fees/?currency=PHP&per_page=100&payment_outlet=" + outletCode;
                }

                urlStr += "&page=" + pageNum;

                // Any network or parse error jumps to the catch and returns false; tiers added
                // from earlier pages stay.
                String responseStr = HttpClient.getCached(context, urlStr, AppSession.getInstance().token, 3600000L);

                JSONObject response = new JSONObject(responseStr);
                JSONObject meta = response.getJSONObject("meta");
                pageNum = meta.optInt("next_page", 0);
                JSONArray objs = null;
                if (feeType == 1) {
                    objs = response.getJSONArray("payout-outlet-fees");
                } else {
                    objs = response.getJSONArray("payin-outlet-fees");
                }

                for (int i = 0; i < objs.length(); i++) {
                    JSONObject obj = objs.getJSONObject(i);
                    BigDecimal from = new BigDecimal(obj.getString("from_amount"));
                    BigDecimal until = new BigDecimal(obj.getString("until_amount"));
                    BigDecimal feeAmount = new BigDecimal(obj.getString("fee_amount"));
                    BigDecimal feePercent = new BigDecimal(obj.getString("fee_percent"));
                    FeeTier tier = new FeeTier(from, until, feeAmount, feePercent);
                    // Appends without clearing, so loading twice duplicates tiers.
                    tiers.add(tier);
                }
            }
            return true;
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public int getTierCount() {
        return this.tiers.size();
    }
}
