/*
 * Reads the limits with the session's country code and token, turns each JSON entry into a
 * PriceInfo, and then rebuilds two shared static maps. priceRecords groups the entries by period
 * into Invoice rows that hold the deposit and withdrawal limits. priceInfos lists only the enabled
 * entries per activity, ordered daily first and annual last where they appear. Any exception
 * during the fetch or parse discards every entry parsed so far, so a partial response never
 * reaches the maps.
 */
package app.auth.tasks;

import android.content.Context;
import android.text.TextUtils;

import wallet.util.WalletUtils;

import app.pricing.PriceInfo;
import app.pricing.Invoice;
import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's activity limits and rebuilds WalletUtils.priceRecords and WalletUtils.priceInfos
 * from them. Returns true only when at least one limit came back.
 */
public class ActivityLimitsTask extends BaseRequest<Boolean> {
    public final Context context;

    public ActivityLimitsTask(Context context) {
        this.context = context;
    }


    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            String token;
            String countryCode = AppSession.getInstance().getCountryCode();
            // Set to null in the catch below, which makes the result false and leaves both maps
            // untouched.
            LinkedList<PriceInfo> prices;
            try {
                prices = new LinkedList<>();

                // Only this one request is made, with per_page=100, and no further pages are asked
                // for.
                String url = "https://api.service.example/v3/user-activity-limits?per_page=100&region=" + countryCode;
                if (!TextUtils.isEmpty(null)) url += "&period=" + (String)null;
                token = AppSession.getInstance().getToken(context);
                String val = HttpClient.getText(url, token);
                JSONObject data = new JSONObject(val);
                JSONArray jarr = data.getJSONArray("user-activity-limits");
                for (int i = 0; i < jarr.length(); ++i) {
                    JSONObject e = jarr.getJSONObject(i);
                    PriceInfo price = new PriceInfo();
                    // The fields are stored under differently named members. id holds the
                    // activity, label the name, description the period, required the is_custom
                    // flag and discount the usage amount. The grouping code below relies on this
                    // mapping.
                    price.id = e.optString("activity");
                    price.label = e.optString("name");
                    price.enabled = e.optBoolean("is_active", false);
                    price.required = e.optBoolean("is_custom", false);
                    price.currency = e.optString("currency");
                    price.description = e.optString("period");
                    String strAmount = e.optString("limit_amount");
                    // optString gives "" for a missing key and the text "null" for a JSON null, so
                    // both leave price unset. Non-numeric text makes BigDecimal throw, and the
                    // catch then drops the whole list.
                    if (!TextUtils.isEmpty(strAmount) && !strAmount.equals("null")) {
                        BigDecimal amount = new BigDecimal(strAmount);
                        // compareTo ignores scale, so "0.00" matches here although it is not
                        // equals() to ZERO. It is replaced by the scale-0 ZERO constant.
                        if (amount.compareTo(BigDecimal.ZERO) == 0) amount = BigDecimal.ZERO;
                        price.price = amount;
                    }
                    // The default "0" gives a missing usage_amount a discount of 0, while a
                    // missing limit_amount leaves price unset.
                    strAmount = e.optString("usage_amount", "0");
                    if (!TextUtils.isEmpty(strAmount) && !strAmount.equals("null")) {
                        BigDecimal amount = new BigDecimal(strAmount);
                        price.discount = amount;
                    }
                    prices.add(price);
                }
            } catch (Exception e) {
                e.printStackTrace();
                WalletUtils.reportException(e);
                prices = null;
            }
            // An empty array also yields false, with the maps kept as they were.
            boolean result = prices != null && prices.size() > 0;
            if (result) {
                // The maps are replaced by new instances rather than cleared, so code still
                // holding the old maps keeps the old data.
                WalletUtils.priceRecords = new HashMap<>();
                WalletUtils.priceInfos = new LinkedHashMap<>();
                for (PriceInfo priceInfo : prices) {
                    // Rows are grouped by period.
                    String key = priceInfo.description;
                    LinkedList<Invoice> items;
                    Invoice invoice;
                    if (!WalletUtils.priceRecords.containsKey(key)) {
                        items = new LinkedList<>();
                        WalletUtils.priceRecords.put(key, items);
                    } else {
                        items = WalletUtils.priceRecords.get(key);
                    }
                    // Only the last Invoice in the period's list can be reused, and only when its
                    // id matches this entry's name. Its currency always equals the period here,
                    // because each list is keyed by that period. Example: in one period, Tier A
                    // deposit then Tier A withdrawal share one row, Tier B deposit starts a new
                    // row, and a later Tier A entry starts another row.
                    invoice = items.size() > 0 ? items.get(items.size() - 1) : null;
                    if (invoice != null && (!invoice.id.equals(priceInfo.label) || !invoice.currency.equals(priceInfo.description))) {
                        invoice = null;
                    }
                    if (invoice == null) {
                        invoice = new Invoice();
                        invoice.id = priceInfo.label;
                        invoice.currency = priceInfo.description;
                        // note carries the entry's currency, while currency carries the period.
                        invoice.note = priceInfo.currency;
                        items.add(invoice);
                    }
                    // Other activities still create or reuse a row but fill neither slot, so both
                    // can stay null.
                    if (priceInfo.id.equals("fiat_deposit")) {
                        invoice.subtotal = priceInfo;
                    } else if (priceInfo.id.equals("fiat_withdrawal")) {
                        invoice.total = priceInfo;
                    }

                    // Disabled entries appear only in priceRecords.
                    if (priceInfo.enabled) {
                        if (WalletUtils.priceInfos.containsKey(priceInfo.id)) {
                            LinkedList<PriceInfo> activityLimits = WalletUtils.priceInfos.get(priceInfo.id);
                            // Example: entries arriving as annual, monthly, daily give [annual],
                            // then [monthly, annual], because monthly is inserted before a
                            // trailing annual, then [daily, monthly, annual].
                            if (priceInfo.description.equals("daily")) {
                                activityLimits.add(0, priceInfo);
                            } else if (priceInfo.description.equals("monthly") && activityLimits.getLast() != null && activityLimits.getLast().description.equals("annual")) {
                                activityLimits.add(activityLimits.size() - 1, priceInfo);
                            } else {
                                activityLimits.add(priceInfo);
                            }
                        } else {
                            LinkedList<PriceInfo> activityLimits = new LinkedList<>();
                            activityLimits.add(priceInfo);
                            WalletUtils.priceInfos.put(priceInfo.id, activityLimits);
                        }
                    }
                }
            }
            return result;
        });
    }
}
