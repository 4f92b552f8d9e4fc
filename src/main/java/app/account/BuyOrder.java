/*
 * Models one cash-in order, which is sent to the server through sendRequest and shown in history
 * through the StatusHistoryItem methods. sendRequest chooses create, update or cancel by an
 * integer action, then copies the returned order fields back onto this same object, so callers
 * read the results, errorMessage and errorCode from the instance after the call. buildParams
 * builds matching request bodies as a map, choosing fields by an API version number. Orders paid
 * through a deposit-type method are treated specially: a pending deposit is reported as paid and
 * awaiting confirmation.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.HttpClient;
import app.model.outlet.Outlet;
import app.util.StringUtil;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;

public class BuyOrder implements Serializable, StatusHistoryItem {

    public String orderId;
    public String currency;
    public String btcAmount;
    public String currencyAmount;
    public String orderType;
    /** Unit the cash-in amount was typed in ("PHP" or "BTC"); the cash-in screen sets and reads it. */
    public String unit;
    public Outlet paymentMethodInfo;
    public String walletAddress;
    public String instructions;
    public String receiptId;
    public String status;
    public String statusRaw;
    public String statusDetail;
    public Date estimatedDeliveryTime;
    public Date expirationTime;
    public Date createdTime;
    public Date markedPaidTime;
    public String attachmentInstructions;
    /**
     * Starts true, and the server's is_markable_as_paid also defaults to true, so an absent flag
     * keeps the order markable.
     */
    public boolean markableAsPaid = true;
    public boolean attachmentEnabled;
    public boolean lazyValidation;
    public String confirmationInstructions;
    public String confirmationLegend;
    public String paymentConfirmationCode;
    public String paymentValidationCode;
    /**
     * Sent only by the version-5 parameters, where it takes the place of target_wallet.
     */
    public String targetAccountId;

    public String errorMessage;
    public String errorCode;
    public String paymentUrl;
    public String paymentValidationUrl;
    public String transactionCode;

    public String getPaymentConfirmationCode() {
        return this.paymentConfirmationCode;
    }

    public String getPaymentStatusText() {
        return isPendingPayment() ? "marked as paid" : this.statusRaw;
    }

    public String getTargetAccountId() {
        return this.targetAccountId;
    }

    /**
     * Orders by creation time alone, so createdTime must be set before history sorting compares
     * this order with transactions.
     */
    @Override
    public int compareTo(HistoryItem other) {
        return this.createdTime.compareTo(other.getDate());
    }

    public String getWalletAddress() {
        return this.walletAddress;
    }

    /**
     * Returns true when there is no payment method, or when its id is null, empty or contains none
     * of the three deposit markers.
     */
    public boolean isNotDeposit() {
        Outlet outlet = this.paymentMethodInfo;
        if (outlet == null) {
            return true;
        }
        boolean isDeposit = (!TextUtils.isEmpty(outlet.id) && this.paymentMethodInfo.id.contains("coins_exchange_deposit")) || ((!TextUtils.isEmpty(this.paymentMethodInfo.id) && this.paymentMethodInfo.id.contains("pesonet_deposit")) || (!TextUtils.isEmpty(this.paymentMethodInfo.id) && this.paymentMethodInfo.id.contains("instapay_deposit")));
        return !isDeposit;
    }

    @Override
    public String getAction() {
        // BTC orders show btcAmount in the label; every other type shows currency followed by
        // currencyAmount.
        if (this.orderType.equals("BTC")) {
            return StringUtil.join(StringUtil.startBuilder("Cash-in via ").append(this.paymentMethodInfo.name).append(" (BTC "), this.btcAmount, ")");
        }
        return StringUtil.join(StringUtil.startBuilder("Cash-in via ").append(this.paymentMethodInfo.name).append(" (").append(this.currency).append(" "), this.currencyAmount, ")");
    }

    @Override
    public Date getDate() {
        return this.createdTime;
    }

    @Override
    public String getStatus() {
        // A pending deposit gets a distinct status that matches getPaymentStatusText's "marked as
        // paid"; all other orders return the server status unchanged.
        return isPendingPayment() ? "paid_pending_confirmation" : this.status;
    }

    /**
     * True only for deposit-method orders whose raw status contains "pending"; statusRaw is read
     * only for deposits, thanks to the short-circuit.
     */
    public final boolean isPendingPayment() {
        return !isNotDeposit() && this.statusRaw.contains("pending");
    }

    /**
     * The id comes from the payment validation code, which the success branch of sendRequest fills
     * in.
     */
    public BuyOrderRequest toValidationRequest() {
        BuyOrderRequest request = new BuyOrderRequest();
        request.id = this.paymentValidationCode;
        return request;
    }

    /**
     * Action 0 creates the order by POST, 1 updates it by PUT, 2 cancels it by DELETE, and any
     * other value returns false without a request. Returns true only when the response reports
     * success. Failures leave a message in errorMessage and, for server error responses, a code in
     * errorCode.
     */
    public boolean sendRequest(int action, String requestId) {
        try {
            String response;
            if (action == 0) {
                LinkedList<NameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("currency", this.currency));
                params.add(new BasicNameValuePair("btc_amount", this.btcAmount));
                params.add(new BasicNameValuePair("payment_method", this.paymentMethodInfo.id));
                params.add(new BasicNameValuePair("target_wallet", this.walletAddress));
                // Sends the shared current BTC ask as the quoted rate; if QuoteService.btcAsk is
                // null this line throws, and the final catch turns that into false.
                params.add(new BasicNameValuePair("rate", QuoteService.btcAsk.toPlainString()));
                List<NameValuePair> headers = new LinkedList<>();
                // The request-id header is omitted when requestId is null or empty.
                if (!TextUtils.isEmpty(requestId)) {
                    headers.add(new BasicNameValuePair("X-Coins-Request-ID", requestId));
                }
                response = HttpClient.postFormWithHeaders("https://api.wallet.example/v1/buyorder", params, AppSession.getInstance().token, headers);
                // The create response is read here before the success check. The same values are
                // then written again from the same response in the shared success branch, which
                // also requires payment_validation_code.
                JSONObject order = new JSONObject(response).getJSONObject("order");
                this.orderId = order.getString("id");
                this.btcAmount = order.getString("btc_amount");
                this.walletAddress = order.getString("wallet_address");
                order.optString("created_at");
                this.status = order.getString("status");
                this.statusRaw = this.status;
                order.getString("btc_released");
                this.currencyAmount = order.optString("currency_amount");
                this.instructions = order.optString("instructions");
                this.receiptId = WalletUtils.truncateTo12(this.orderId);
                this.confirmationInstructions = order.optString("confirmation_instructions");
                this.confirmationLegend = order.optString("confirmation_legend");
                this.markableAsPaid = order.optBoolean("is_markable_as_paid", true);
                // Server times are epoch seconds, multiplied by 1000 for Date; a missing field
                // becomes 0, giving the epoch itself rather than null.
                this.markedPaidTime = new Date(order.optLong("marked_paid_time", 0L) * 1000L);
                this.expirationTime = new Date(order.optLong("expiration_time", 0L) * 1000L);
                this.estimatedDeliveryTime = new Date(order.optLong("estimated_delivery_time", 0L) * 1000L);
                this.createdTime = new Date(order.optLong("created_time", 0L) * 1000L);
                this.attachmentInstructions = order.optString("attachment_instructions");
                order.optBoolean("is_attachment_required", false);
                this.attachmentEnabled = order.optBoolean("is_attachment_enabled", false);
                this.lazyValidation = order.optBoolean("is_lazy_validation_code", false);
                JSONObject metadata = order.optJSONObject("metadata");
                if (metadata != null) {
                    this.paymentUrl = metadata.optString("payment_url");
                    this.paymentValidationUrl = metadata.optString("payment_validation_url");
                    this.transactionCode = metadata.optString("transaction_code");
                }
            } else if (action == 1) {
                // Without a confirmation code, the PUT is sent with no form body.
                if (this.paymentConfirmationCode != null) {
                    LinkedList<NameValuePair> params = new LinkedList<>();
                    params.add(new BasicNameValuePair("payment_confirmation_code", this.paymentConfirmationCode));
                    response = HttpClient.putForm("https://api.wallet.example/v1/buyorder/" + this.orderId, params, AppSession.getInstance().token);
                } else {
                    response = HttpClient.putForm("https://api.wallet.example/v1/buyorder/" + this.orderId, null, AppSession.getInstance().token);
                }
            } else if (action == 2) {
                response = HttpClient.delete("https://api.wallet.example/v1/buyorder/" + this.orderId, AppSession.getInstance().token);
            } else {
                return false;
            }
            // Shared by all three actions: on success the returned order is copied onto this
            // object; otherwise the first entry of errors becomes errorMessage.
            JSONObject result = new JSONObject(response);
            if (result.getBoolean("success")) {
                JSONObject order = result.getJSONObject("order");
                this.orderId = order.getString("id");
                this.btcAmount = order.getString("btc_amount");
                this.walletAddress = order.getString("wallet_address");
                order.optString("created_at");
                this.status = order.getString("status");
                this.statusRaw = this.status;
                order.getString("btc_released");
                this.currencyAmount = order.optString("currency_amount");
                this.instructions = order.optString("instructions");
                this.receiptId = WalletUtils.truncateTo12(this.orderId);
                this.markableAsPaid = order.optBoolean("is_markable_as_paid", true);
                this.markedPaidTime = new Date(order.optLong("marked_paid_time", 0L) * 1000L);
                this.expirationTime = new Date(order.optLong("expiration_time", 0L) * 1000L);
                this.estimatedDeliveryTime = new Date(order.optLong("estimated_delivery_time", 0L) * 1000L);
                this.createdTime = new Date(order.optLong("created_time", 0L) * 1000L);
                this.confirmationInstructions = order.optString("confirmation_instructions");
                this.confirmationLegend = order.optString("confirmation_legend");
                this.attachmentInstructions = order.optString("attachment_instructions");
                order.optBoolean("is_attachment_required", false);
                this.attachmentEnabled = order.optBoolean("is_attachment_enabled", false);
                this.lazyValidation = order.optBoolean("is_lazy_validation_code", false);
                // getString throws when the key is missing, which sends the call to the final
                // catch and a false result.
                this.paymentValidationCode = order.getString("payment_validation_code");
                JSONObject metadata = order.optJSONObject("metadata");
                if (metadata != null) {
                    this.paymentUrl = metadata.optString("payment_url");
                    this.paymentValidationUrl = metadata.optString("payment_validation_url");
                    this.transactionCode = metadata.optString("transaction_code");
                }
                return true;
            }
            // A missing or empty errors array is reported, still yields false, and leaves
            // errorMessage as it was.
            try {
                this.errorMessage = result.getJSONArray("errors").getString(0);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                WalletUtils.reportException(e);
                return false;
            }
        } catch (ErrorResponseException e) {
            WalletUtils.reportException(e);
            this.errorCode = null;
            try {
                JSONObject error = new JSONObject(e.getMessage());
                JSONArray errors = error.getJSONArray("errors");
                if (errors.length() > 0) {
                    this.errorMessage = errors.getString(0);
                }
                JSONObject meta = error.optJSONObject("meta");
                if (meta != null) {
                    JSONArray errorCodes = meta.optJSONArray("errorCodes");
                    if (errorCodes != null) {
                        this.errorCode = errorCodes.optString(0);
                        // optString returns an empty string rather than null for a missing entry,
                        // so this comparison is safe; code 4001 replaces the server text with a
                        // fixed changed-rate message.
                        if (this.errorCode.equals("4001")) {
                            this.errorMessage = "The Exchange Rate has changed before your submission. Please try again.";
                        }
                    }
                }
                return false;
            } catch (JSONException jsonError) {
                jsonError.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(jsonError);
                return false;
            }
        } catch (Exception e) {
            WalletUtils.reportException(e);
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getDisplayAmount(Context context) {
        // PBTC orders show the fiat amount after a PHP prefix and BTC orders show the bitcoin
        // amount; other types put their type code before currencyAmount, e.g. type "ETH" with
        // amount "500" gives "ETH 500".
        if (this.orderType.equals("PBTC")) {
            return StringUtil.startBuilder("PHP ").append(this.currencyAmount).toString();
        }
        if (this.orderType.equals("BTC")) {
            return StringUtil.startBuilder("BTC ").append(this.btcAmount).toString();
        }
        return this.orderType + " " + this.currencyAmount;
    }

    /**
     * Version 0 repeats the create fields of sendRequest, and version 1 carries only the
     * confirmation code when one is set. Version 5 sends currency_amount, or btc_amount with rate
     * when currencyAmount is null, plus payment method and target account. Any other version gives
     * an empty map.
     */
    public Map<String, String> buildParams(int apiVersion) {
        Map<String, String> params = new HashMap();
        if (apiVersion != 0) {
            if (apiVersion != 1) {
                if (apiVersion == 5) {
                    params.put("currency", this.currency);
                    if (this.currencyAmount != null) {
                        params.put("currency_amount", this.currencyAmount);
                    } else if (this.btcAmount != null) {
                        params.put("btc_amount", this.btcAmount);
                        params.put("rate", QuoteService.btcAsk.toPlainString());
                    }
                    params.put("payment_method", this.paymentMethodInfo.id);
                    params.put("target_account_id", this.targetAccountId);
                }
            } else if (this.paymentConfirmationCode != null) {
                params.put("payment_confirmation_code", this.paymentConfirmationCode);
            }
        } else {
            params.put("currency", this.currency);
            params.put("btc_amount", this.btcAmount);
            params.put("payment_method", this.paymentMethodInfo.id);
            params.put("target_wallet", this.walletAddress);
            params.put("rate", QuoteService.btcAsk.toPlainString());
        }
        return params;
    }
}
