/*
 * Represents a transfer of funds to a target address. The four-argument constructor prepares an
 * outgoing transfer; sendTransfer posts it as JSON and copies the server's record back.
 * updateMessageScope changes the message visibility of an existing transfer identified by
 * transferId, and the static getTransferStatus needs only an id. Both instance calls return a
 * boolean and leave user-facing text in errorMessage on failure. sendTransfer also records which
 * field the server rejected.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.DateParser;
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
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

public class Transfer implements Serializable {
    public String transferId;
    public String destinationAddress;
    private String account;
    public BigDecimal amount;
    public String currency;
    private String targetAddress;
    public String messageScope;
    public String message;
    public String status;
    /**
     * Written by sendTransfer from the response; status is not written by any method here.
     */
    public String status2;
    public String code;
    public Date createdAt;
    public String errorMessage;
    public String priority;
    public BigDecimal feeAmount;
    public String paymentMethod;
    public String emvWalletId;
    /**
     * Name of the first key in the server's errors object after a failed send.
     */
    public String errorField;
    public boolean hasFieldError;

    /**
     * Builds a transfer known only by id, enough for updateMessageScope, which needs nothing else.
     */
    public Transfer(String transferId)
    {
        this.transferId = transferId;
    }

    public Transfer(String address, String account, BigDecimal amount, String currency) {
        this.destinationAddress = address;
        this.account = account;
        this.amount = amount;
        this.currency = currency;
        // New outgoing transfers default to a private message scope until changed.
        this.messageScope = "private";
        this.hasFieldError = false;
    }

    /**
     * Returns the transfer's status, "" when the key is absent, or null when the request or
     * parsing fails.
     */
    public static String getTransferStatus(Context context, String transferId) {
        String status = null;
        try {
            String resp = ApiClient.get("https://api.exchange.example/v1/transfers/" + transferId + "/", AppSession.getInstance().getToken(context));
            JSONObject respO = new JSONObject(resp);
            JSONObject jtransfer = respO.getJSONObject("transfer");
            status = jtransfer.optString("status");
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return status;
    }

    /**
     * Sends this transfer and returns true unless an exception occurs. amount must be non-null;
     * otherwise the generic handler returns false with a generic message. Optional fields are sent
     * only when non-null.
     */
    public final boolean sendTransfer(Context context, String nonce) {
        boolean res = true;
        try {
            JSONObject jobj = new JSONObject();
            // toPlainString avoids exponent notation, e.g. 1E-8 is sent as "0.00000001".
            jobj.put("amount", amount.toPlainString());
            jobj.put("target_address", destinationAddress);
            jobj.put("account", account);
            jobj.put("message", message);
            jobj.put("message_scope", messageScope);
            if (currency != null) {
                jobj.put("currency", currency);
            }
            if (code != null) {
                jobj.put("code", code);
            }
            if (priority != null) {
                jobj.put("priority", priority);
            }
            if (feeAmount != null) {
                jobj.put("fee_amount", feeAmount.toPlainString());
            }

            // The reference object is added only when both the payment method and wallet id are
            // non-empty.
            if (!TextUtils.isEmpty(emvWalletId) && !TextUtils.isEmpty(paymentMethod)) {
                JSONObject jref = new JSONObject();
                jref.put("method", paymentMethod);
                jref.put("emv_wallet_id", emvWalletId);
                jobj.put("reference", jref);
            }

            jobj.toString();
            String resp;
            // The X-Nonce header is attached only when a non-empty nonce is given; otherwise no
            // extra headers are sent.
            if (TextUtils.isEmpty(nonce)) {
                resp = ApiClient.postJson("https://api.exchange.example/v1/transfers/", jobj, AppSession.getInstance().getToken(context), null);

            } else {
                List<NameValuePair> headers = new LinkedList<NameValuePair>();
                headers.add(new BasicNameValuePair("X-Nonce", nonce));
                resp = ApiClient.postJson("https://api.exchange.example/v1/transfers/", jobj, AppSession.getInstance().getToken(context), headers);
            }
            JSONObject respO = new JSONObject(resp);
            JSONObject jtransfer = respO.getJSONObject("transfer");
            transferId = jtransfer.optString("id");
            // Amount and currency are replaced with the server's values. These keys are required,
            // so a missing one returns false, though transferId may already hold the new id.
            amount = new BigDecimal(jtransfer.getString("amount"));
            currency = jtransfer.getString("currency");
            status2 = jtransfer.getString("status");
            targetAddress = jtransfer.getString("target_address");
            // created_at may be null; createdAt then keeps its previous value.
            if (!jtransfer.isNull("created_at")) {
                createdAt = DateParser.parse(jtransfer.getString("created_at"));
            }

        } catch (ErrorResponseException ex) {
            res = false;
            // Cleared first so text from a previous failure is not shown.
            errorMessage = "";
            Crashlytics.logException(ex);
            ex.printStackTrace();
            try {
                JSONObject respE = new JSONObject(ex.getMessage());
                JSONObject errorsObj = respE.getJSONObject("errors");

                // only the first reported field error is shown
                Iterator<String> it = errorsObj.keys();
                if (it.hasNext()) {
                    String key = it.next();
                    errorField = key;
                    // An array value is a field-level error, e.g.
                    // {"errors":{"amount":["Insufficient balance"]}} sets errorField "amount",
                    // hasFieldError true and errorMessage "Insufficient balance".
                    JSONArray jsarr = errorsObj.optJSONArray(key);
                    if (jsarr != null) {
                        hasFieldError = true;
                        errorMessage = jsarr.getString(0);
                    } else {
                        // A plain string error that mentions an invalid nonce gets a specific
                        // message; otherwise the server's text is shown.
                        String errorText = errorsObj.getString(key);
                        if (errorText.toLowerCase().contains("invalid nonce")) {
                            errorMessage = "This payment may have already been successfully completed. Please check your transaction history before sending another payment.";
                        } else {
                            errorMessage = errorText;
                        }
                    }
                } else {
                    errorMessage = "An error occurred while processing your request";
                    // The throw sends an empty errors object to the fallback handler below, which
                    // picks the final message.
                    throw new Exception();
                }
            } catch (Exception ex2) {
                // Reached when the body is not the expected JSON or has no errors; a 403 status
                // gets a connectivity text and anything else the generic text.
                if (ex.statusCode == 403) {
                    errorMessage = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                } else {
                    errorMessage = "An error occurred while processing your request";
                }
                ex2.printStackTrace();
                Crashlytics.logException(ex2);
            }
        } catch (Exception ex) {
            res = false;
            Crashlytics.logException(ex);
            ex.printStackTrace();
            errorMessage = "An error occurred while processing your request";
        }
        return res;
    }

    /**
     * Changes the message scope of the transfer named by transferId and, on success, copies back
     * id, amount, currency, target address and scope as the server returns them.
     */
    public final boolean updateMessageScope(Context context, String messageScope) {

        boolean res = true;
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("message_scope", messageScope));

            String resp = ApiClient.put("https://api.exchange.example/v1/transfers/" + transferId + "/", params, AppSession.getInstance().getToken(context));


            JSONObject respO = new JSONObject(resp);
            JSONObject jtransfer = respO.getJSONObject("transfer");

            transferId = jtransfer.optString("id");
            amount = new BigDecimal(jtransfer.getString("amount"));
            currency = jtransfer.getString("currency");
            targetAddress = jtransfer.getString("target_address");
            this.messageScope = jtransfer.getString("message_scope");


        } catch (ErrorResponseException ex) {
            res = false;
            errorMessage = "";
            Crashlytics.logException(ex);
            ex.printStackTrace();
            try {
                JSONObject respE = new JSONObject(ex.getMessage());
                JSONObject errorsObj = respE.getJSONObject("errors");

                Iterator<String> it = errorsObj.keys();
                if (it.hasNext()) {
                    String key = it.next();
                    // Unlike sendTransfer, this requires an array; a plain-string error falls
                    // through to the fallback messages below.
                    JSONArray jsarr = errorsObj.getJSONArray(key);
                    errorMessage = jsarr.getString(0);
                } else {
                    errorMessage = "An error occurred while processing your request";
                    throw new Exception();
                }
            } catch (Exception ex2) {
                if (ex.statusCode == 403) {
                    errorMessage = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                } else {
                    errorMessage = "An error occurred while processing your request";
                }
                ex2.printStackTrace();
                Crashlytics.logException(ex2);
            }
        } catch (Exception ex) {
            res = false;
            Crashlytics.logException(ex);
            ex.printStackTrace();
            errorMessage = "An error occurred while processing your request";
        }
        return res;
    }
}
