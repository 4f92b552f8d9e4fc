/*
 * Loads the enabled outlets of one category for a UI view and region from the remote API and
 * builds Outlet objects from the JSON. Each outlet gets its notices, category, fields via
 * OutletFieldParser, the first amount limit, its verification level and its denominations. The
 * result replaces the outlets list, and the boolean return reports success or failure.
 */
package app.model.outlet;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.auth.HttpClient;

import app.config.AppUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutletRepository implements Serializable {
    public LinkedList<Outlet> outlets;

    public boolean loadOutlets(Context context, String uiView, String region) {
        // Reset before the request, so after a failure the list holds only the outlets parsed
        // before the error.
        this.outlets = new LinkedList<>();
        try {
            // uiView and region are appended to the query as given.
            String url = "https://api.wallet.example/v4/payout-outlets/?outlet_category=gaming_pins_v2"
                    + "&ui_view=" + uiView
                    + "&region=" + region
                    + "&per_page=100"
                    + "&is_enabled=True"
                    + "&per_page=100";

            // One request with the session token; unlike FeeSchedule.loadTiers, there is no paging
            // loop.
            String response = HttpClient.getText(url, AppSession.getInstance().getToken(context));

            JSONObject apiResponse = new JSONObject(response);
            JSONArray objs = apiResponse.getJSONArray("payout-outlets");

            for (int i = 0; i < objs.length(); i++) {
                JSONObject objOutlet = objs.getJSONObject(i);

                Outlet outlet = new Outlet();
                // id and name are required; a missing one throws and aborts the whole load, not
                // just this outlet.
                outlet.id = objOutlet.getString("id");
                outlet.name = objOutlet.getString("name");
                outlet.emailRequired = objOutlet.optBoolean("is_email_required", false);
                outlet.phoneRequired = objOutlet.optBoolean("is_phone_required", false);
                outlet.disclaimerNotice = objOutlet.optString("disclaimer_notice");
                outlet.disabledNotice = objOutlet.optString("disabled_notice");
                // outlet_category may be an object carrying a name and an id, or a plain string
                // that then serves as both.
                JSONObject outletCategory = objOutlet.optJSONObject("outlet_category");
                if (outletCategory != null) {
                    if (outletCategory.optString("name") != null) outlet.categoryName = outletCategory.optString("name");
                    if (outletCategory.optString("id") != null) outlet.categoryId = outletCategory.optString("id");
                } else if (objOutlet.optString("outlet_category") != null){
                    outlet.categoryName = objOutlet.optString("outlet_category");
                    outlet.categoryId = objOutlet.optString("outlet_category");
                }

                outlet.fields = OutletFieldParser.parseFields(objOutlet);

                // amount_limits must be present. Only its first entry sets minimum, maximum and
                // increment, and these stay null when the array is empty.
                JSONArray amountLimits = objOutlet.getJSONArray("amount_limits");

                if (amountLimits != null && amountLimits.length() > 0) {
                    JSONObject limit = amountLimits.getJSONObject(0);
                    outlet.minimumAmount = new BigDecimal(limit.getString("minimum"));
                    outlet.maximumAmount = new BigDecimal(limit.getString("maximum"));
                    outlet.increment = new BigDecimal(limit.getString("increment"));
                }

                // Also required; a missing value throws.
                outlet.verificationLevel = objOutlet.getInt("verification_level_requirement");

                JSONArray denominations = objOutlet.getJSONArray("denominations");

                // denominations must be present; an empty array leaves outlet.denominations null
                // rather than empty.
                if (denominations != null && denominations.length() > 0) {
                    LinkedList<Denomination> denoms = new LinkedList<>();
                    for (int j = 0; j < denominations.length(); j++) {
                        JSONObject objDenomination = denominations.getJSONObject(j);
                        String currency = objDenomination.getString("currency");
                        BigDecimal amount = new BigDecimal(objDenomination.getString("amount"));
                        denoms.add(new Denomination(currency, amount));
                    }
                    outlet.denominations = denoms;
                }
                this.outlets.add(outlet);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.reportException(ex);
            return false;
        }
    }
}
