/*
 * Models one sell order. The caller fills in currency, amount, outlet and options, then calls one
 * of three create methods. Each posts the amount and the outlet's fields to the sell-order
 * endpoint and copies the returned order into this object. submitPayment then pays that order by
 * orderId, and refreshOrder re-reads it by the same id, building an outlet from the response when
 * none is set. Every network method returns a boolean and catches its exceptions, leaving any
 * readable server text in errorMessage. The display getters read whatever state those calls left,
 * so getTitle needs outlet set and getStatusText needs status set.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletField;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

/**
 * Instances order by createdTime through compareTo, and the class is Serializable, so every field
 * type must stay serializable for whole instances to be written out.
 */
public class SellOrderTransaction implements CashInOption,Serializable {

    public Outlet outlet;
    /**
     * Exchange rate kept as the raw string the server returned; it is never parsed here.
     */
    String rate;
    public String redirectUrl;
    public Date createdTime;
    public String btcAmount;
    public String currencyAmount;
    public String currency;
    public Date estimatedDeliveryTime;
    public String confirmationCode;
    public String currencyNet;
    public String productCode;
    public boolean favorite;
    public String favoriteId;
    /**
     * Fixed once per instance in the constructor, so every create call made on the same instance
     * sends the same external_transaction_id.
     */
    private String externalTransactionId;
    /**
     * Raw string from the response; nothing in this class converts it to a date.
     */
    private String expiresEpoch;
    private String userUri;
    private String phoneNumberLoad;

    public String walletAddress;

    public String orderId;

    public Settlement settlement;

    String status;

    BigDecimal paidAmount;

    String qrImageUrl;
    /**
     * Chooses the parameter name for currencyAmount in createOrder and createOrderFromWallet:
     * base_amount when true, currency_amount_locked when false; createOrderByBtc ignores it.
     */
    public boolean useBaseAmount;
    public String errorCode;
    public String errorMessage;
    /**
     * Filled only when a response carries a settlement_detail object; otherwise it keeps its
     * earlier value.
     */
    String settlementConfirmationCode;

    /**
     * Consulted only by getStatusText, and only when status is "success".
     */
    boolean refunded;

    public String paymentMethodId;

    public SellOrderTransaction() {
        // Uses the wall-clock milliseconds at construction as the id, e.g. an instance built at
        // 1700000000123 ms sends "1700000000123".
        externalTransactionId = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be a DatedItem or the cast throws, and createdTime must already be set
        // by a successful create or refresh, since it is dereferenced directly.
        DatedItem other = (DatedItem) another;
        return createdTime.compareTo(other.getDate());
    }


    /**
     * Creates an order priced from currencyAmount and returns true only when the response has
     * "success": true and every required order field is present. Any other outcome returns false.
     */
    public final boolean createOrder() {
        boolean res;
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("currency", currency));
            // The coin amount is sent as a fixed "0", so the order size comes from currencyAmount,
            // unlike createOrderByBtc.
            params.add(new BasicNameValuePair("btc_amount", "0"));
            params.add(new BasicNameValuePair("payment_outlet", outlet.id));
            params.add(new BasicNameValuePair("external_transaction_id", externalTransactionId));
            if (useBaseAmount) {
                params.add(new BasicNameValuePair("base_amount", currencyAmount));
            } else {
                params.add(new BasicNameValuePair("currency_amount_locked", currencyAmount));
            }
            if (!TextUtils.isEmpty(productCode)) {
                params.add(new BasicNameValuePair("product_code", productCode));
            }
            // Every outlet field is sent under its own key; a null outlet throws here, and the
            // generic handler turns that into false.
            for (String key : outlet.fields.keySet()) {
                params.add(new BasicNameValuePair(key, outlet.getFieldValue(key)));
            }
            new StringBuilder("params").append(params.toString());
            // Error responses surface as ErrorResponseException, whose message the handler below
            // parses as the JSON error body.
            String resp = ApiClient.post("https://api.exchange.example/v1/sellorder", params, AppSession.getInstance().token, null);
            JSONObject respO = new JSONObject(resp);
            // A body without a boolean "success" key throws JSONException and falls to the generic
            // handler, returning false.
            if (respO.getBoolean("success")) {
                JSONObject jobj = respO.getJSONObject("order");
                // The getString calls require their keys. If one is missing, the fields assigned
                // before it keep their new values and the method returns false, so a failed call
                // can leave the object partly updated.
                confirmationCode = jobj.getString("confirmation_code");
                orderId = jobj.getString("id");
                qrImageUrl = jobj.optString("qr_img_url");
                userUri = jobj.getString("user_uri");
                walletAddress = jobj.getString("wallet_address");
                status = jobj.optString("status");
                expiresEpoch = jobj.optString("expires_epoch");
                btcAmount = jobj.optString("btc_amount");
                // The server sends seconds and Date wants milliseconds: 1500000000 becomes
                // 1500000000000 ms. A missing value gives the epoch itself.
                createdTime = new Date(jobj.optLong("created_time", 0) * 1000L);
                estimatedDeliveryTime = new Date(jobj.optLong("estimated_delivery_time", 0) * 1000L);
                currencyNet = jobj.optString("currency_net");
                // The requested amount is replaced by the amount the server settled on.
                currencyAmount = jobj.optString("currency_amount");
                rate = jobj.optString("rate");

                JSONArray settlements = jobj.optJSONArray("settlements");

                // Only the first settlement is kept, and fromJson may return null if that entry
                // cannot be parsed.
                if (settlements != null && settlements.length() > 0) {
                    settlement = Settlement.fromJson(settlements.getJSONObject(0));
                }

                res = true;
            } else {
                res = false;
            }
        } catch (ErrorResponseException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            // errorCode is cleared first so a code from an earlier failure does not survive;
            // errorMessage is not cleared and keeps its old value when the body has no usable
            // errors list.
            errorCode = null;
            try {

                JSONObject errorResponse = new JSONObject(ex.getMessage());
                // errors must be an array here; an object-shaped errors value throws JSONException
                // and leaves errorMessage as it was.
                JSONArray arrErrors = errorResponse.getJSONArray("errors");
                if (arrErrors.length() > 0) {
                    errorMessage = arrErrors.getString(0);
                }

                JSONObject meta = errorResponse.optJSONObject("meta");
                if (meta != null) {
                    JSONArray arrCode = meta.optJSONArray("errorCodes");
                    if (arrCode != null) {
                        // optString on an empty array yields "", so errorCode can end up empty
                        // rather than null.
                        errorCode = arrCode.optString(0);
                    }
                }
            } catch (JSONException ex2) {
                ex2.printStackTrace();
                Crashlytics.logException(ex2);
            }
            res = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            res = false;
        }
        return res;
    }

    /**
     * Creates an order paid directly from the wallet at coinsAddress, with an optional
     * verification code and favorite id. On success it also reads settlement details, product,
     * phone load and favorite state. Unlike createOrder, failures always set a user-facing
     * errorMessage.
     */
    public final boolean createOrderFromWallet(String coinsAddress, String code) {
        boolean res;
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("currency", currency));
            params.add(new BasicNameValuePair("payment_outlet", outlet.id));
            params.add(new BasicNameValuePair("external_transaction_id", externalTransactionId));
            if (useBaseAmount) {
                params.add(new BasicNameValuePair("base_amount", currencyAmount));
            } else {
                params.add(new BasicNameValuePair("currency_amount_locked", currencyAmount));
            }
            // This parameter tells the server which wallet funds the order, so no separate
            // submitPayment call is made for it.
            params.add(new BasicNameValuePair("pay_with_wallet", coinsAddress));
            if (code != null) {
                params.add(new BasicNameValuePair("code", code));
            }
            for (String key : outlet.fields.keySet()) {
                params.add(new BasicNameValuePair(key, outlet.getFieldValue(key)));
            }

            if (!TextUtils.isEmpty(productCode)) {
                params.add(new BasicNameValuePair("product_code", productCode));
            }

            if (!TextUtils.isEmpty(favoriteId)) {
                params.add(new BasicNameValuePair("favorite_id", favoriteId));
            }
            String resp = ApiClient.post("https://api.exchange.example/v1/sellorder", params, AppSession.getInstance().token, null);
            JSONObject respO = new JSONObject(resp);
            if (respO.getBoolean("success")) {
                JSONObject jobj = respO.getJSONObject("order");
                confirmationCode = jobj.getString("confirmation_code");
                orderId = jobj.getString("id");
                qrImageUrl = jobj.optString("qr_img_url");
                userUri = jobj.getString("user_uri");
                walletAddress = jobj.getString("wallet_address");
                status = jobj.optString("status");
                expiresEpoch = jobj.optString("expires_epoch");
                btcAmount = jobj.optString("btc_amount");

                createdTime = new Date(jobj.optLong("created_time", 0) * 1000L);
                estimatedDeliveryTime = new Date(jobj.optLong("estimated_delivery_time", 0) * 1000L);

                currencyNet = jobj.optString("currency_net");
                currencyAmount = jobj.optString("currency_amount");
                rate = jobj.optString("rate");
                JSONArray settlements = jobj.optJSONArray("settlements");
                if (settlements != null && settlements.length() > 0) {
                    settlement = Settlement.fromJson(settlements.getJSONObject(0));
                }
                // settlement_detail is optional; without it settlementConfirmationCode is left
                // untouched.
                JSONObject jsettlementDetail = jobj.optJSONObject("settlement_detail");
                if (jsettlementDetail != null) {
                    settlementConfirmationCode = jsettlementDetail.optString("confirmation_code");
                }
                phoneNumberLoad = jobj.optString("phone_number_load");
                // Overwritten with the server's value; an absent key gives "", which getTitle
                // treats as no product code.
                productCode = jobj.optString("product_code");
                favorite = jobj.optBoolean("is_favorite");
                res = true;
            } else {
                res = false;
            }
        } catch (ErrorResponseException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            try {
                errorCode = null;
                JSONObject errorResponse = new JSONObject(ex.getMessage());
                // "errors" may be a plain list or an object keyed by field name
                JSONArray arrErrors = errorResponse.optJSONArray("errors");
                if (arrErrors != null) {
                    if (arrErrors.length() > 0) {
                        errorMessage = arrErrors.getString(0);
                    }
                } else {
                    // Object form takes the first key's first message, e.g.
                    // {"errors":{"amount":["Too low"]}} gives "Too low".
                    JSONObject jobjErrors = errorResponse.optJSONObject("errors");
                    if (jobjErrors != null) {
                        Iterator<String> it = jobjErrors.keys();
                        if (it.hasNext()) {
                            errorMessage = jobjErrors.getJSONArray(it.next()).getString(0);
                        } else {
                            // An empty errors object gets a generic text, and the throw skips the
                            // errorCode lookup, landing in the plain Exception handler below,
                            // which keeps that text.
                            errorMessage = "An error occurred while processing your request";
                            throw new Exception();
                        }
                    }
                }

                JSONObject meta = errorResponse.optJSONObject("meta");
                if (meta != null) {
                    JSONArray arrCode = meta.optJSONArray("errorCodes");
                    if (arrCode != null) {
                        errorCode = arrCode.optString(0);
                    }
                }
            } catch (JSONException ex2) {
                // A body that is not the expected JSON is reported to the user as a connection
                // error.
                errorMessage = "Connection Error";
                ex2.printStackTrace();
                Crashlytics.logException(ex);
            } catch (Exception ex2) {

                ex2.printStackTrace();
                Crashlytics.logException(ex);

            }
            res = false;
        } catch (Exception ex) {
            // Any other failure, including a null outlet or a transport error, also shows
            // "Connection Error".
            errorMessage = "Connection Error";
            ex.printStackTrace();
            Crashlytics.logException(ex);
            res = false;
        }
        return res;
    }

    /**
     * Creates an order sized by btcAmount instead of a fiat amount; no base or locked amount,
     * product code or favorite id is sent.
     */
    public final boolean createOrderByBtc() {
        boolean res;
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("currency", currency));
            params.add(new BasicNameValuePair("btc_amount", btcAmount));
            params.add(new BasicNameValuePair("payment_outlet", outlet.id));
            params.add(new BasicNameValuePair("external_transaction_id", externalTransactionId));
            for (String key : outlet.fields.keySet()) {
                params.add(new BasicNameValuePair(key, outlet.getFieldValue(key)));
            }
            String resp = ApiClient.post("https://api.exchange.example/v1/sellorder", params, AppSession.getInstance().token, null);

            JSONObject respO = new JSONObject(resp);
            if (respO.getBoolean("success")) {
                JSONObject jobj = respO.getJSONObject("order");
                confirmationCode = jobj.getString("confirmation_code");
                orderId = jobj.getString("id");
                qrImageUrl = jobj.optString("qr_img_url");
                userUri = jobj.getString("user_uri");
                walletAddress = jobj.getString("wallet_address");
                status = jobj.optString("status");
                expiresEpoch = jobj.optString("expires_epoch");
                btcAmount = jobj.optString("btc_amount");
                createdTime = new Date(jobj.optLong("created_time", 0) * 1000L);
                estimatedDeliveryTime = new Date(jobj.optLong("estimated_delivery_time", 0) * 1000L);
                currencyNet = jobj.optString("currency_net");
                currencyAmount = jobj.optString("currency_amount");
                rate = jobj.optString("rate");
                JSONArray settlements = jobj.optJSONArray("settlements");
                if (settlements != null && settlements.length() > 0) {
                    settlement = Settlement.fromJson(settlements.getJSONObject(0));
                }
                JSONObject jsettlementDetail = jobj.optJSONObject("settlement_detail");
                if (jsettlementDetail != null) {
                    settlementConfirmationCode = jsettlementDetail.optString("confirmation_code");
                }

                res = true;
            } else {
                // A response with "success": false shows its first error string; if that lookup
                // fails, errorMessage keeps its previous value.
                try {
                    errorMessage = respO.getJSONArray("errors").getString(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
                res = false;
            }
        } catch (ErrorResponseException ex) {
            // Same error-body parsing as createOrder, with errorCode cleared before parsing.
            errorCode = null;
            Crashlytics.logException(ex);
            try {
                JSONObject errorResponse = new JSONObject(ex.getMessage());
                JSONArray arrErrors = errorResponse.getJSONArray("errors");
                if (arrErrors.length() > 0) {
                    errorMessage = arrErrors.getString(0);
                }
                JSONObject meta = errorResponse.optJSONObject("meta");
                if (meta != null) {
                    JSONArray arrCode = meta.optJSONArray("errorCodes");
                    if (arrCode != null) {
                        errorCode = arrCode.optString(0);
                    }
                }
            } catch (JSONException ex2) {
                ex2.printStackTrace();
                Crashlytics.logException(ex2);
            }
            res = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            res = false;
        }
        return res;
    }

    /**
     * Pays an existing order, so orderId must already be set by a create or refresh. Both code and
     * sourceWalletAddress are optional and sent only when non-null. On success only id, status,
     * phone load and product code are updated. errorCode is never touched here.
     */
    public final boolean submitPayment(String code, String sourceWalletAddress) {
        boolean res = false;
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("order_id", orderId));
            if (code != null) {
                params.add(new BasicNameValuePair("code", code));
            }
            if (sourceWalletAddress != null) {
                params.add(new BasicNameValuePair("source_wallet", sourceWalletAddress));
            }
            params.toString();
            String resp = ApiClient.post("https://api.exchange.example/v1/payment", params, AppSession.getInstance().token, null);
            JSONObject respO = new JSONObject(resp);
            if (respO.getBoolean("success")) {
                // The payment response nests the order under "sell_order" rather than "order".
                JSONObject jobjSellorder = respO.getJSONObject("sell_order");
                orderId = jobjSellorder.optString("id");
                status = jobjSellorder.optString("status");
                phoneNumberLoad = jobjSellorder.optString("phone_number_load");
                productCode = jobjSellorder.optString("product_code");
                res = true;
            } else {
                try {
                    errorMessage = respO.getJSONArray("errors").getString(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        } catch (ErrorResponseException ex) {
            try {
                // Any error body containing the quoted key "code" is shown as a wrong verification
                // code, e.g. {"errors":{"code":["invalid"]}} gives "Incorrect verification code".
                if (ex.getMessage().contains("\"code\"")) {
                    errorMessage = "Incorrect verification code";
                } else {
                    // Otherwise the body must have an errors array; if not, the inner handler logs
                    // and errorMessage keeps its old value.
                    errorMessage = new JSONObject(ex.getMessage()).getJSONArray("errors").getString(0);
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
                Crashlytics.logException(ex2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        return res;
    }

    /**
     * Re-reads the order by orderId and returns true on success. Unlike the create methods it also
     * reloads currency, and it sets no error text on failure.
     */
    public final boolean refreshOrder() {
        boolean res;
        try {
            String resp = ApiClient.get("https://api.exchange.example/v1/sellorder/" + orderId, AppSession.getInstance().token);

            JSONObject respO = new JSONObject(resp);
            if (respO.getBoolean("success")) {
                JSONObject jobj = respO.getJSONObject("order");
                confirmationCode = jobj.getString("confirmation_code");
                orderId = jobj.getString("id");
                qrImageUrl = jobj.optString("qr_img_url");
                userUri = jobj.getString("user_uri");
                walletAddress = jobj.getString("wallet_address");
                status = jobj.optString("status");
                expiresEpoch = jobj.optString("expires_epoch");
                btcAmount = jobj.optString("btc_amount");
                currency = jobj.optString("currency");
                currencyNet = jobj.optString("currency_net");
                currencyAmount = jobj.optString("currency_amount");
                createdTime = new Date(jobj.optLong("created_time", 0) * 1000L);
                estimatedDeliveryTime = new Date(jobj.optLong("estimated_delivery_time", 0) * 1000L);
                if (outlet == null) {
                    // rebuild the outlet from the order when it is not known locally
                    outlet = new Outlet();
                    outlet.id = jobj.optString("payment_outlet_id");
                    outlet.name = jobj.optString("payment_outlet_name");
                    outlet.iconUrl = jobj.optString("payment_outlet_type_id");

                    // When an outlet has to be built, "fields" is required; without it the method
                    // returns false after the earlier fields have already been overwritten.
                    JSONObject jfields = jobj.getJSONObject("fields");
                    Iterator<String> it = jfields.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Each field from the order is added as a locked field.
                        outlet.addField(OutletField.createLocked(key, jfields.getString(key)));
                    }
                }

                JSONArray settlements = jobj.optJSONArray("settlements");
                if (settlements != null && settlements.length() > 0) {
                    settlement = Settlement.fromJson(settlements.getJSONObject(0));
                }
                JSONObject jsettlementDetail = jobj.optJSONObject("settlement_detail");
                if (jsettlementDetail != null) {
                    settlementConfirmationCode = jsettlementDetail.optString("confirmation_code");
                }

                res = true;
            } else {
                res = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            res = false;
        }
        return res;
    }


    /**
     * Treats an unset paid amount as zero so callers can compare it without a null check.
     */
    public final BigDecimal getPaidAmount() {
        return paidAmount == null ? BigDecimal.ZERO : paidAmount;
    }


    /**
     * Maps the server status, ignoring case, to display text. For "success", a refund wins over
     * payment state, and otherwise a zero paid amount means the payout is still processing.
     * Example: status "SUCCESS", not refunded, paid 0 gives "Processing". status must be non-null
     * or the first comparison throws.
     */
    public final String getStatusText() {
        if (status.equalsIgnoreCase("failed")) {
            return "Order expired";
        } else if (status.equalsIgnoreCase("pending")) {
            return "Waiting for your payment";
        } else if (status.equalsIgnoreCase("success")) {
            if (refunded) {
                return "Refunded";
            } else {
                if (getPaidAmount().compareTo(BigDecimal.ZERO) == 0) {
                    return "Processing";
                } else {
                    return "Pay-out sent";
                }
            }
        } else {
            // Any status not listed is shown exactly as the server sent it.
            return status;
        }
    }

    @Override
    public final String getTitle() {
        // The parenthesised part prefers the product code with underscores turned into spaces.
        // Otherwise it uses currency and amount. Examples: productCode "LOAD_100" gives " (LOAD
        // 100)"; an empty productCode with currency "PHP" and amount "500" gives " (PHP 500)".
        String excType = new StringBuilder(" (").append(!TextUtils.isEmpty(productCode) ? productCode.replace("_", " ") :
                new StringBuilder(currency).append(" ").append(currencyAmount).toString()).append(")").toString();


        // Produces e.g. "Cash out via Store (LOAD 100)"; outlet must be non-null.
        return new StringBuilder("Cash out via ").append(outlet.name).append(excType).toString();

    }

    @Override
    public final String getAmountText(Context context) {
        return currency + " " + currencyAmount;
    }

    @Override
    public final Date getDate() {
        return createdTime;
    }


    /**
     * Returns an empty string rather than null when no settlement has been parsed.
     */
    public final String getSettlementStatus() {
        return settlement != null ? settlement.status : "";
    }
}
