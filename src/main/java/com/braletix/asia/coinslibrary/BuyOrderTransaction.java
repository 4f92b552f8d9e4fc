/*
 * Models one buy (cash-in) order against the wallet HTTP API and keeps its whole state in public
 * mutable fields that the methods fill from JSON responses. A typical flow calls fetchQuote, which
 * fills outlets and stores the quoted rate in MarketData. The caller then picks selectedOutlet and
 * calls submitOrder or performAction(0), whose requests reuse that stored rate. refreshOrder and
 * performAction(1 or 2) then act on orderId by GET, PUT or DELETE. Each network method catches its
 * own exceptions, returns only a boolean, and leaves details in errorMessage, errorCode and
 * hasApiError.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

public class BuyOrderTransaction implements OrderLike, Serializable {

    public String currency;
    private String btcReleased;
    public String orderId;
    public String btcAmount;
    public String walletAddress;
    private String createdAt;
    /**
     * Set to true only when submitOrder or performAction gets an ErrorResponseException; both
     * methods reset it to false before sending.
     */
    public boolean hasApiError;
    /**
     * Holds the first entry of the error response's meta.errorCodes, or null when the last error
     * response had none.
     */
    public String errorCode;
    public String status;
    /**
     * A copy of status taken by submitOrder and performAction. refreshOrder updates status but not
     * this field, so the two can differ afterwards.
     */
    public String lastStatus;
    public String currencyAmount;
    public String currencyCode;
    public String instructions;
    public String shortId;
    /**
     * Must be set before compareTo or getDate are used; no method here assigns it.
     */
    public Date sortDate;
    public String rate;
    public String paymentUrl;
    public String paymentValidationUrl;
    public String transactionCode;
    public String errorMessage;
    /**
     * Must be non-null before submitOrder, performAction(0), fetchOutletQuote or getTitle. In the
     * network methods a null value ends the call with false through the caught exception.
     */
    public Outlet selectedOutlet;
    public String targetCurrency;
    public String targetAccountId;
    /**
     * Rebuilt by fetchQuote from the quote's available outlets, in Outlet's natural order.
     */
    public LinkedList<Outlet> outlets;

    public String confirmationInstructions;
    public String confirmationLegend;
    public String attachmentInstructions;
    public String paymentConfirmationCode;
    public boolean attachmentEnabled;
    boolean attachmentRequired;
    public boolean lazyValidationCode;
    /**
     * Defaults to true, matching the default used when the server omits is_markable_as_paid.
     */
    public boolean markableAsPaid = true;
    /**
     * Built from marked_paid_time, given in seconds; a missing value gives the epoch (time 0).
     */
    public Date markedPaidTime;

    /**
     * Orders items by sortDate against the other item's getDate(). The other item must be a
     * DatedItem and sortDate must be non-null, or this throws.
     */
    @Override
    public int compareTo(Object other) {
        return this.sortDate.compareTo(((DatedItem) other).getDate());
    }

    /**
     * Fetches a quote for btc in currencyCode and rebuilds outlets from it. Returns true only when
     * the server reports success and every available outlet parses. On any failure it returns
     * false, and outlets may be empty or hold the outlets parsed before the failure.
     */
    public final boolean fetchQuote(String btc, String currencyCode) {
        boolean result = false;
        try {
            // Reset first, so a failed call never leaves outlets from an earlier quote.
            outlets = new LinkedList<>();

            String url = "https://api.wallet.example/v1/buyquote?btc_amount=" + btc + "&currency=" + currencyCode;
            // target_currency is added only when the caller has set the field.
            if (targetCurrency != null) {
                url = url + "&target_currency=" + targetCurrency;
            }

            String response = ApiClient.get(url, AppSession.getInstance().token);

            JSONObject json = new JSONObject(response);

            if (json.getBoolean("success")) {
                JSONObject quote = json.getJSONObject("quote");
                JSONObject outletsObj = quote.getJSONObject("outlets");
                btcAmount = quote.getString("btc_amount");
                currency = quote.getString("currency");
                rate = quote.getString("rate");

                // Stores the quoted rate globally; submitOrder and performAction(0) later send
                // MarketData.getRate() as the order's rate.
                MarketData.setRate(new BigDecimal(rate));

                Iterator<String> it = outletsObj.keys();
                while (it.hasNext()) {
                    String outletIndex = it.next();
                    JSONObject outlet = outletsObj.getJSONObject(outletIndex);
                    // Skips outlets whose available flag is false or whose key contains "dragon".
                    // A missing available field throws and fails the whole quote.
                    if (outlet.getBoolean("available") && !outletIndex.contains("dragon")) {
                        Iterator<String> outletFieldIt = outlet.keys();

                        Outlet newOutlet = new Outlet();

                        // Copies known fields by key and ignores any other key, so a field absent
                        // from the response keeps the Outlet default.
                        while (outletFieldIt.hasNext()) {
                            String key = outletFieldIt.next();
                            if (key.equals("available")) {
                                newOutlet.isPhoneRequired = outlet.getBoolean(key);
                            } else if (key.equals("coins_fee")) {
                                // A fee that is not a number falls back to zero instead of
                                // dropping the outlet; for example "n/a" gives commission 0.
                                try {
                                    newOutlet.commission = new BigDecimal(outlet.getString(key));
                                } catch (Exception ex) {
                                    newOutlet.commission = new BigDecimal("0");
                                    ex.printStackTrace();
                                }
                            } else if (key.equals("collections_outlet")) {
                                newOutlet.isDisabled = outlet.getBoolean(key);
                            } else if (key.equals("fee")) {
                                try {
                                    newOutlet.exchangeRate = new BigDecimal(outlet.getString(key));
                                } catch (Exception ex) {
                                    newOutlet.exchangeRate = new BigDecimal("0");
                                    ex.printStackTrace();
                                }
                            } else if (key.equals("name")) {
                                newOutlet.name = outlet.getString(key);
                            } else if (key.equals("outlet_id")) {
                                newOutlet.id = outlet.getString(key);
                            } else if (key.equals("outlet_type_id")) {
                                newOutlet.iconUrl = outlet.getString(key);
                            } else if (key.equals("outlet_type_name")) {
                                newOutlet.notes = outlet.getString(key);
                            } else if (key.equals("subtotal")) {
                                // Unlike the two fees above, a non-numeric subtotal or total
                                // throws and makes the whole call return false.
                                newOutlet.fee = new BigDecimal(outlet.getString(key));
                            } else if (key.equals("total")) {
                                newOutlet.surcharge = new BigDecimal(outlet.getString(key));
                            }
                        }

                        outlets.add(newOutlet);
                    }
                }

                // Relies on Outlet being Comparable; the sort uses its natural order.
                Collections.sort(outlets);

                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Posts a new buy order built from the quoted fields and, on success, copies the returned
     * order into this object. Both failure paths put the server's first error text in
     * errorMessage. The result is true only when success is true and the order parses.
     */
    public final boolean submitOrder() {
        boolean result = false;
        try {
            LinkedList<NameValuePair> nameValuePairs = new LinkedList<>();

            nameValuePairs.add(new BasicNameValuePair("currency", currency));
            // currencyAmount takes precedence over btcAmount, and the rate is sent only with
            // btc_amount. For example, currencyAmount "500" sends currency_amount=500 and no rate;
            // with both null, no amount is sent.
            if (currencyAmount != null) {
                nameValuePairs.add(new BasicNameValuePair("currency_amount", currencyAmount));
            } else if (btcAmount != null) {
                nameValuePairs.add(new BasicNameValuePair("btc_amount", btcAmount));
                nameValuePairs.add(new BasicNameValuePair("rate", MarketData.getRate().toPlainString()));
            }
            nameValuePairs.add(new BasicNameValuePair("payment_method", selectedOutlet.id));
            nameValuePairs.add(new BasicNameValuePair("target_account_id", targetAccountId));
            // Cleared before the request, so a flag from an earlier failed call does not survive a
            // new attempt.
            hasApiError = false;

            String response = ApiClient.postForm("https://api.wallet.example/v1/buyorder", nameValuePairs, AppSession.getInstance().token, null);
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                JSONObject order = json.getJSONObject("order");
                orderId = order.getString("id");
                btcAmount = order.getString("btc_amount");
                walletAddress = order.getString("wallet_address");
                createdAt = order.optString("created_at");
                status = order.getString("status");
                this.lastStatus = status;
                btcReleased = order.getString("btc_released");
                currencyAmount = order.optString("currency_amount");
                instructions = order.optString("instructions");
                // The short id is the first 7 characters. An id shorter than 7 throws here, and
                // the call returns false even though the order already exists on the server.
                shortId = orderId.substring(0, 7);

                confirmationInstructions = order.optString("confirmation_instructions");
                confirmationLegend = order.optString("confirmation_legend");
                markableAsPaid = order.optBoolean("is_markable_as_paid", true);
                // marked_paid_time is in seconds; for example 1000 becomes new Date(1000000).
                markedPaidTime = new Date(order.optLong("marked_paid_time", 0) * 1000);
                attachmentInstructions = order.optString("attachment_instructions");
                attachmentRequired = order.optBoolean("is_attachment_required", false);
                attachmentEnabled = order.optBoolean("is_attachment_enabled", false);
                lazyValidationCode = order.optBoolean("is_lazy_validation_code", false);

                JSONObject metadata = order.optJSONObject("metadata");
                if (metadata != null) {
                    paymentUrl = metadata.optString("payment_url");
                    paymentValidationUrl = metadata.optString("payment_validation_url");
                    transactionCode = metadata.optString("transaction_code");
                }
                result = true;
            } else {
                // A success=false body without an errors array leaves errorMessage unchanged.
                try {
                    JSONArray errors = json.getJSONArray("errors");
                    errorMessage = errors.getString(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }

        } catch (ErrorResponseException er) {
            Crashlytics.logException(er);
            // Cleared first, so errorCode reflects only this error response.
            errorCode = null;
            try {
                hasApiError = true;
                JSONObject error = new JSONObject(er.getMessage());
                JSONArray errorsArray = error.getJSONArray("errors");
                if (errorsArray.length() > 0) {
                    errorMessage = errorsArray.getString(0);
                }
                JSONObject meta = error.optJSONObject("meta");
                if (meta != null) {
                    JSONArray errorCodes = meta.optJSONArray("errorCodes");
                    if (errorCodes != null) {
                        // optString on an empty array gives "" rather than null, so the equals
                        // check below still runs safely.
                        errorCode = errorCodes.optString(0);
                        if (errorCode.equals("4001")) {
                            // Exchange rate changed since the quote
                            errorMessage = "The Exchange Rate has changed before your submission. Please try again.";
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Runs one order action chosen by actionType, then refreshes the fields from the returned
     * order; any other value returns false without a request. Cases 1 and 2 need orderId from an
     * earlier create or refresh.
     */
    public final boolean performAction(int actionType) {
        boolean result = false;

        try {
            String url;
            String urlSuffix = "https://api.wallet.example/v1/buyorder/";
            hasApiError = false;
            String response;

            // 0: create the order, 1: update it (optionally with a confirmation code), 2: delete it
            switch (actionType) {
                // Creates the order with target_wallet and the stored MarketData rate. Unlike
                // submitOrder, it always sends btc_amount and never sends target_account_id.
                case 0:
                    LinkedList<NameValuePair> nameValuePairs = new LinkedList<>();

                    nameValuePairs.add(new BasicNameValuePair("currency", currency));
                    nameValuePairs.add(new BasicNameValuePair("btc_amount", btcAmount));
                    nameValuePairs.add(new BasicNameValuePair("payment_method", selectedOutlet.id));
                    nameValuePairs.add(new BasicNameValuePair("target_wallet", walletAddress));
                    nameValuePairs.add(new BasicNameValuePair("rate", MarketData.getRate().toPlainString()));

                    url = "https://api.wallet.example/v1/buyorder";
                    response = ApiClient.postForm(url, nameValuePairs, AppSession.getInstance().token, null);
                    JSONObject json = new JSONObject(response);

                    // The order is read here before success is checked. A response without an
                    // order object throws and returns false, and a good one is read again by the
                    // shared code after the switch.
                    JSONObject order = json.getJSONObject("order");
                    orderId = order.getString("id");
                    btcAmount = order.getString("btc_amount");
                    walletAddress = order.getString("wallet_address");
                    createdAt = order.optString("created_at");
                    status = order.getString("status");
                    this.lastStatus = status;
                    btcReleased = order.getString("btc_released");
                    currencyAmount = order.optString("currency_amount");
                    instructions = order.optString("instructions");
                    shortId = orderId.substring(0, 7);

                    confirmationInstructions = order.optString("confirmation_instructions");
                    confirmationLegend = order.optString("confirmation_legend");

                    markableAsPaid = order.optBoolean("is_markable_as_paid", true);
                    markedPaidTime = new Date(order.optLong("marked_paid_time", 0) * 1000);
                    attachmentInstructions = order.optString("attachment_instructions");
                    attachmentRequired = order.optBoolean("is_attachment_required", false);
                    attachmentEnabled = order.optBoolean("is_attachment_enabled", false);
                    lazyValidationCode = order.optBoolean("is_lazy_validation_code", false);

                    JSONObject metadata = order.optJSONObject("metadata");
                    if (metadata != null) {
                        paymentUrl = metadata.optString("payment_url");
                        paymentValidationUrl = metadata.optString("payment_validation_url");
                        transactionCode = metadata.optString("transaction_code");
                    }
                    break;
                case 1:
                    // Without a confirmation code, the PUT is sent with no parameters.
                    if (paymentConfirmationCode != null) {
                        LinkedList<NameValuePair> nameValueParams = new LinkedList<>();
                        nameValueParams.add(new BasicNameValuePair("payment_confirmation_code", paymentConfirmationCode));
                        response = ApiClient.put(urlSuffix + orderId, nameValueParams, AppSession.getInstance().token);
                    } else {
                        response = ApiClient.put(urlSuffix + orderId, null, AppSession.getInstance().token);
                    }
                    break;
                case 2:
                    // The DELETE response goes through the same parsing, so it succeeds only when
                    // it carries success and an order object.
                    url = urlSuffix + orderId;
                    response = ApiClient.delete(url, AppSession.getInstance().token);
                    break;
                default:
                    return result;
            }

            // Shared by all three cases and identical to the response handling in submitOrder,
            // including lastStatus.
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                JSONObject order = json.getJSONObject("order");
                orderId = order.getString("id");
                btcAmount = order.getString("btc_amount");
                walletAddress = order.getString("wallet_address");
                createdAt = order.optString("created_at");
                status = order.getString("status");
                this.lastStatus = status;
                btcReleased = order.getString("btc_released");
                currencyAmount = order.optString("currency_amount");
                instructions = order.optString("instructions");
                shortId = orderId.substring(0, 7);
                markableAsPaid = order.optBoolean("is_markable_as_paid", true);
                markedPaidTime = new Date(order.optLong("marked_paid_time", 0) * 1000);

                confirmationInstructions = order.optString("confirmation_instructions");
                confirmationLegend = order.optString("confirmation_legend");
                attachmentInstructions = order.optString("attachment_instructions");
                attachmentRequired = order.optBoolean("is_attachment_required", false);
                attachmentEnabled = order.optBoolean("is_attachment_enabled", false);
                lazyValidationCode = order.optBoolean("is_lazy_validation_code", false);
                JSONObject metadata = order.optJSONObject("metadata");
                if (metadata != null) {
                    paymentUrl = metadata.optString("payment_url");
                    paymentValidationUrl = metadata.optString("payment_validation_url");
                    transactionCode = metadata.optString("transaction_code");
                }

                result = true;
            } else {
                try {
                    JSONArray errors = json.getJSONArray("errors");
                    errorMessage = errors.getString(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        } catch (ErrorResponseException er) {
            Crashlytics.logException(er);
            // Same error parsing as submitOrder: the first error text, the first meta error code,
            // and the rate-change message for "4001".
            errorCode = null;
            try {
                hasApiError = true;
                JSONObject error = new JSONObject(er.getMessage());
                JSONArray errorsArray = error.getJSONArray("errors");
                if (errorsArray.length() > 0) {
                    errorMessage = errorsArray.getString(0);
                }
                JSONObject meta = error.optJSONObject("meta");
                if (meta != null) {
                    JSONArray errorCodes = meta.optJSONArray("errorCodes");
                    if (errorCodes != null) {
                        errorCode = errorCodes.optString(0);
                        if (errorCode.equals("4001")) {
                            errorMessage = "The Exchange Rate has changed before your submission. Please try again.";
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Re-quotes only the selected outlet and replaces selectedOutlet with freshly parsed values.
     * The parameters shadow the fields, which is why the quote assignments use this explicitly.
     */
    public final boolean fetchOutletQuote(String btcAmount, String currency) {
        boolean result = false;
        try {

            String url = "https://api.wallet.example/v1/buyquote?btc_amount=" + btcAmount + "&currency=" + currency;
            if (targetCurrency != null) {
                url = url + "&target_currency=" + targetCurrency;
            }

            String response = ApiClient.get(url, AppSession.getInstance().token);

            JSONObject json = new JSONObject(response);

            if (json.getBoolean("success")) {
                JSONObject quote = json.getJSONObject("quote");
                JSONObject outletsObj = quote.getJSONObject("outlets");
                this.btcAmount = quote.getString("btc_amount");
                this.currency = quote.getString("currency");
                rate = quote.getString("rate");

                MarketData.setRate(new BigDecimal(rate));

                // selectedOutlet.id must be a key in the quote's outlets; otherwise this throws
                // and the call returns false.
                JSONObject outlet = outletsObj.getJSONObject(selectedOutlet.id);
                // If the outlet is now unavailable, selectedOutlet keeps its old values and the
                // call still returns true.
                if (outlet.getBoolean("available")) {
                    Outlet newOutlet = new Outlet();

                    newOutlet.isPhoneRequired = outlet.getBoolean("available");
                    // Unlike fetchQuote, a non-numeric fee here has no zero fallback and fails the
                    // whole call.
                    newOutlet.commission = new BigDecimal(outlet.getString("coins_fee"));
                    newOutlet.isDisabled = outlet.getBoolean("collections_outlet");
                    newOutlet.exchangeRate = new BigDecimal(outlet.getString("fee"));
                    newOutlet.name = outlet.getString("name");
                    newOutlet.id = outlet.getString("outlet_id");
                    newOutlet.iconUrl = outlet.getString("outlet_type_id");
                    newOutlet.notes = outlet.getString("outlet_type_name");
                    newOutlet.fee = new BigDecimal(outlet.getString("subtotal"));
                    newOutlet.surcharge = new BigDecimal(outlet.getString("total"));

                    selectedOutlet = newOutlet;
                }
            }

            // Also reached when "success" is false. In that case nothing is updated and the call
            // returns false.
            result = json.getBoolean("success");
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Reloads the order by orderId and copies its fields, returning true only on success. It
     * leaves lastStatus and hasApiError untouched.
     */
    public final boolean refreshOrder() {
        boolean result = false;
        try {
            String url = "https://api.wallet.example/v1/buyorder/" + orderId;

            String response = ApiClient.get(url, AppSession.getInstance().token);
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                JSONObject order = json.getJSONObject("order");
                orderId = order.getString("id");
                btcAmount = order.getString("btc_amount");
                walletAddress = order.getString("wallet_address");
                createdAt = order.optString("created_at");
                status = order.getString("status");
                btcReleased = order.getString("btc_released");
                currencyAmount = order.optString("currency_amount");
                instructions = order.optString("instructions");
                shortId = orderId.substring(0, 7);

                confirmationInstructions = order.optString("confirmation_instructions");
                confirmationLegend = order.optString("confirmation_legend");

                this.markableAsPaid = order.optBoolean("is_markable_as_paid", true);
                this.markedPaidTime = new Date(order.optLong("marked_paid_time", 0) * 1000);
                attachmentInstructions = order.optString("attachment_instructions");
                attachmentRequired = order.optBoolean("is_attachment_required", false);
                attachmentEnabled = order.optBoolean("is_attachment_enabled", false);
                lazyValidationCode = order.optBoolean("is_lazy_validation_code", false);

                JSONObject metadata = order.optJSONObject("metadata");
                if (metadata != null) {
                    paymentUrl = metadata.optString("payment_url");
                    paymentValidationUrl = metadata.optString("payment_validation_url");
                    transactionCode = metadata.optString("transaction_code");
                }

                result = true;
            } else {
                try {
                    JSONArray errors = json.getJSONArray("errors");
                    errorMessage = errors.getString(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public final Date getDate() {
        return sortDate;
    }

    @Override
    public final String getTitle() {
        // Needs currencyCode and selectedOutlet set. "BTC" shows the bitcoin amount; any other
        // code shows currency and currencyAmount, for example "Cash-in via X (PHP 500)".
        if (currencyCode.equals("BTC")) {
            return "Cash-in via " + selectedOutlet.name + " (BTC " + btcAmount + ")";
        } else {
            return "Cash-in via " + selectedOutlet.name + " (" + currency + " " + currencyAmount + ")";
        }
    }

    @Override
    public final String getAmountLabel(Context context) {
        String amountLabel = "";
        // "PBTC" is labelled PHP with currencyAmount, "BTC" shows btcAmount, and any other code
        // labels currencyAmount with the code itself.
        if (currencyCode.equals("PBTC")) {
            amountLabel = "PHP " + currencyAmount;
        } else if (currencyCode.equals("BTC")) {
            amountLabel = "BTC " + btcAmount;
        } else {
            amountLabel = currencyCode + " " + currencyAmount;
        }
        return amountLabel;
    }
}
