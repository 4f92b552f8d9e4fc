/*
 * Represents a sell order paid out through a payment outlet, either as a cash-out or as a load,
 * and shows up as a history item ordered by creation date. refreshFromServer reads the order by
 * orderId and fills status, amounts, dates and the first settlement. It builds an outlet and its
 * fields only when none is set. toRequestParams goes the other way and turns currency, amount,
 * outlet fields, product and favorite into request parameters. The display methods build text from
 * status, deliveryStatus, settledAmount, loadNumber and outlet.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;
import app.model.outlet.Outlet;
import app.model.outlet.OutletField;
import wallet.util.WalletUtils;

public class Order implements Serializable, StatusHistoryItem {

    /**
     * Set to the construction time in milliseconds as text, and sent as external_transaction_id.
     */
    public String externalId = System.currentTimeMillis() + "";
    public String orderId;
    public String confirmationCode;
    public BigDecimal balance;
    public BigDecimal settledAmount;
    public String status;
    public String currency;
    public String currencyAmount;
    public String currencyNet;
    public BigDecimal fee;
    public String deliveryStatus;
    public Date estimatedDeliveryDate;
    public Date createdDate;

    public Outlet outlet;
    public String productCode;
    public String favoriteId;
    public String selectedFavoriteId;
    public boolean useBaseAmount;
    public boolean archived;
    public boolean refunded;
    public boolean cancelled;

    public Settlement settlement;

    public String loadNumber;
    public String deliveryUrl;
    public String remark;

    public String getDisplayStatus() {
        // status must be non-null. Because && binds tighter than ||, a deliveryStatus of
        // "settlement_failed" gives "Order expired" whatever the status, even "success".
        if (status.equalsIgnoreCase("failed") || deliveryStatus != null && deliveryStatus.equalsIgnoreCase("settlement_failed")) {
            return "Order expired";
        }
        else if (status.equalsIgnoreCase("pending")) {
            return "Waiting for your payment";
        }
        else if (status.equalsIgnoreCase("success")) {
            // The refunded flag or a deliveryStatus of exactly "refunded" counts as a refund. This
            // check is case-sensitive, unlike the status checks.
            Boolean isRefunded = refunded || (deliveryStatus != null && deliveryStatus.equals("refunded"));
            if (isRefunded) {
                return "Refunded";
            }
            else if ((settledAmount ==  null ? BigDecimal.ZERO : settledAmount).compareTo(BigDecimal.ZERO) == 0) {
                return "Processing";
            }
            else {
                return "Pay-out sent";
            }
        }
        else {
            // Any other status text is shown as it is.
            return status;
        }
    }

    @Override
    public String getAction() {
        String method = "";
        // With a productCode such as "ABC_100", the label is "ABC 100". Without one, currency
        // "PHP" and amount "500" give "PHP 500".
        String currencyCode = (TextUtils.isEmpty(productCode)?currency + " " + currencyAmount:productCode.replace("_", " "));
        method += " (" + currencyCode + ")";
        // outlet must be non-null here. The result reads like "OutletName (PHP 500)".
        method = outlet.name + method;

        // A non-empty loadNumber makes this a load, and the text names the number the load was
        // sent to.
        if (!TextUtils.isEmpty(loadNumber)) {
            return String.format("Sent load to %s via %s", loadNumber, method);
        }
        else {
            return String.format("Cash out via %s", method);
        }
    }

    public String getFavoriteId() {
        return this.favoriteId;
    }

    @Override
    public String getDisplayAmount(Context context) {
        return currency + " " + currencyAmount;
    }

    public boolean isLoad() {
        // An order is a load when its outlet id starts with "load". A missing outlet or empty id
        // gives false.
        if (outlet != null && !TextUtils.isEmpty(outlet.id)) {
            return outlet.id.startsWith("load");
        }
        else {
            return false;
        }
    }

    public boolean isBillsPayment() {
        if (outlet != null && !TextUtils.isEmpty(outlet.id)) {
            return outlet.id.startsWith("bills_payment");
        }
        else {
            return false;
        }
    }

    @Override
    public int compareTo(HistoryItem another) {
        // createdDate must be set. Orders sort by creation date, oldest first.
        return createdDate.compareTo(another.getDate());
    }

    public String getSettlementReference() {
        if (settlement != null && settlement.transactionReference != null)
            return settlement.transactionReference;
        else
            return "";
    }

    public String getSettledAt() {
        // Both a null and the literal text "null" (which org.json's optString can return for a
        // JSON null) give "".
        if (settlement != null && settlement.settledAt != null && !settlement.settledAt.equalsIgnoreCase("null"))
            return settlement.settledAt;
        else
            return "";
    }

    @Override
    public Date getDate() {
        return createdDate;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public boolean refreshFromServer() {
        try {
            // Fetches the order by orderId with the session token. Any exception is reported and
            // the method returns false.
            String result = HttpClient.getText(
                    "https://api.exchange.example/v1/sellorder/" + this.orderId, AppSession.getInstance().token);
            JSONObject data = new JSONObject(result);
            // When "success" is false, the method returns false without changing any field.
            if (data.getBoolean("success")) {
                JSONObject vendoO = data.getJSONObject("order");
                // confirmation_code, id, user_uri and wallet_address use getString, so a missing
                // key throws. The fields set before the throw keep their new values.
                confirmationCode = vendoO.getString("confirmation_code");
                orderId = vendoO.getString("id");
                String qrUrl = vendoO.optString("qr_img_url");
                String userUri = vendoO.getString("user_uri");
                String walletAddress = vendoO.getString("wallet_address");
                status = vendoO.optString("status");
                String expirationEpoch = vendoO.optString("expires_epoch");
                String bitcoinAmount = vendoO.optString("btc_amount");
                currency = vendoO.optString("currency");
                currencyNet = vendoO.optString("currency_net");
                currencyAmount = vendoO.optString("currency_amount");
                deliveryStatus = vendoO.optString("delivery_status");
                // A JSON null currency_settled becomes zero. Other values are parsed as decimals,
                // and non-numeric text throws, which makes the method return false.
                settledAmount = vendoO.isNull("currency_settled") ? BigDecimal.ZERO : new BigDecimal(vendoO.optString("currency_settled", "0"));
                // The server times are epoch seconds, multiplied by 1000 for Date. For example,
                // 1,600,000,000 becomes 1,600,000,000,000 ms. A missing value gives the epoch
                // start.
                createdDate = new Date(vendoO.optLong("created_time", 0) * 1000);
                estimatedDeliveryDate = new Date(vendoO.optLong("estimated_delivery_time", 0) * 1000);

                // An outlet the caller already set is kept with its fields. Only a new one is
                // filled from the response, and its "fields" object is then required.
                if (outlet == null) {
                    outlet = new Outlet();
                    outlet.id = vendoO.optString("payment_outlet_id");
                    outlet.name = vendoO.optString("payment_outlet_name");
                    outlet.categoryId = vendoO.optString("payment_outlet_type_id");
                    JSONObject fieldsData = vendoO.getJSONObject("fields");
                    Iterator keys = fieldsData.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        OutletField field = OutletField.createRequired(key, fieldsData.getString(key));
                        // Each response field becomes a required OutletField, keyed by its name.
                        // Fields are skipped if outlet.fields is null.
                        if (outlet.fields != null) outlet.fields.put(field.name, field);
                    }
                }

                // Only the first settlement is used. An absent or empty array keeps the previous
                // settlement, and a settlement that fails to parse sets it to null.
                JSONArray settlementArray = vendoO.optJSONArray("settlements");
                if (settlementArray != null && settlementArray.length() > 0) {
                    JSONObject settlementJson = settlementArray.getJSONObject(0);
                    settlement = Settlement.fromJson(settlementJson);
                }
                JSONObject settlementDetail = vendoO.optJSONObject("settlement_detail");
                if (settlementDetail != null) {
                    String otp = settlementDetail.optString("confirmation_code");
                    String deliveryAgent = settlementDetail.optString("delivered_by");
                }

                JSONObject outletField = vendoO.optJSONObject("fields");
                if (outletField != null && !org.apache.http.util.TextUtils.isEmpty(outletField.optString("target_address"))) {
                    String address = outletField.optString("target_address");
                }

                JSONObject outletMetaField = vendoO.optJSONObject("payment_outlet_metadata");
                if (outletMetaField != null && !org.apache.http.util.TextUtils.isEmpty(outletMetaField.optString("tx_id"))) {
                    String txid = outletMetaField.optString("tx_id");
                }
                return true;
            }
        }
        catch (Exception error){
            error.printStackTrace();
            WalletUtils.reportException(error);
        }
        return false;
    }

    /**
     * outlet and its fields map must be non-null.
     */
    public Map<String, String> toRequestParams(String receivingWalletId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("currency", currency);
        params.put("payment_outlet", outlet.id);
        params.put("external_transaction_id", externalId);
        params.put("source_client", "android");
        if (receivingWalletId != null)
            params.put("pay_with_wallet", receivingWalletId);
        // The same currencyAmount is sent either as base_amount or as currency_amount_locked, as
        // useBaseAmount selects.
        if (useBaseAmount) {
            params.put("base_amount", currencyAmount);
        }
        else {
            params.put("currency_amount_locked", currencyAmount);
        }

        Set<String> fieldKeys = outlet.fields.keySet();
        for (String key: fieldKeys) {
            // Each outlet field is sent under its own key. Because fields are added after the
            // fixed entries, a field with a name such as "currency" replaces that entry.
            String value = outlet.getFieldValue(key);
            params.put(key, value);
        }

        // product_code is sent only when set.
        if (!TextUtils.isEmpty(productCode))
            params.put("product_code", productCode);

        // a selected favorite takes precedence over the stored one
        if (!TextUtils.isEmpty(selectedFavoriteId))
            params.put("favorite_id", selectedFavoriteId);
        else if (!TextUtils.isEmpty(favoriteId))
            params.put("favorite_id", favoriteId);

        return params;
    }

}
