/*
 * Wraps a PHP wallet top-up as a sell-order transaction and follows it up over HTTP. The
 * constructor builds the transaction with the amount, the currency and an outlet carrying two
 * locked fields. submit hands the transaction to the wallet order flow and keeps any error text.
 * checkStatus builds its URL from the transaction's order id and stores the payment id and status.
 * refund builds its URL from that payment id, which only checkStatus sets, so the calls must run
 * as submit, then checkStatus, then refund.
 */
package com.braletix.asia.coinslibrary.beep;

import android.content.Context;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.SellOrderTransaction;
import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletField;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.ApiError;
import app.auth.ApiErrorResponse;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class BeepTopUpOrder implements Serializable {

    public BeepTopUpOrder(BigDecimal amount) {
        this.amount = amount;

        this.transaction = new SellOrderTransaction();
        // toPlainString avoids exponent form, so an amount of 1E+2 is sent as "100".
        this.transaction.currencyAmount = amount.toPlainString();
        this.transaction.currency = "PHP";
        Outlet outlet = new Outlet();
        outlet.id = "project_ps";
        outlet.addField(OutletField.createLocked("can", "can"));
        outlet.addField(OutletField.createLocked("uid", "uid"));
        this.transaction.outlet = outlet;
        this.pending = false;
    }

    public BigDecimal amount;
    public SellOrderTransaction transaction;

    public boolean pending;

    public String transactionErrorMessage;

    public String paymentId;
    public String status;
    public String errorCode;
    public String errorMessage;

    /**
     * Copies the transaction's error text on failure so callers read it from this object.
     */
    public final boolean submit(String token, String consumerId) {
        boolean success = this.transaction.createOrderFromWallet(token, consumerId);
        if(!success) {
            this.transactionErrorMessage = this.transaction.errorMessage;
        }
        return success;
    }

    public final boolean checkStatus(Context ctx) {
        try {
            String rsp = ApiClient.get("https://api.wallet.example/v3/afp/check/" + this.transaction.orderId, AppSession.getInstance().getHeaders(ctx));
            JSONObject jRsp = new JSONObject(rsp);
            this.paymentId = jRsp.optString("id");
            this.status = jRsp.optString("status");
            // optString returns "" for a missing status, so equals cannot throw; once pending is
            // true, a later check with another status does not clear it.
            if(this.status.equals("pending")) {
                this.pending = true;
            }
            // True means only that the request and parsing succeeded, whatever the status.
            return true;
        }
        catch (ErrorResponseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    public final boolean refund(Context ctx) {
        try {
            // Sends no body or parameters, only session headers; any response that does not throw
            // counts as success.
            ApiClient.post("https://api.wallet.example/v3/afp/refund/" + this.paymentId, (List) null, AppSession.getInstance().getHeaders(ctx), (List) null);
            return true;
        }
        catch (ErrorResponseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();

            try {
                // Reads the exception message as an API error body and keeps the first error;
                // unparsable text or an empty error list falls back to the generic message below.
                app.auth.ApiError error = ApiErrorResponse.parse(e.getMessage()).errors.get(0);
                this.errorMessage = error.message;
                this.errorCode = error.code;
            } catch (Exception ex1) {
                this.errorMessage = "An error occurred while trying to refund";
                this.errorCode = "unknown";
                ex1.printStackTrace();
            }

        } catch (Exception e) {
            this.errorMessage = "An error occurred while trying to refund";
            this.errorCode = "unknown";
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // Reached only after an exception, with errorMessage and errorCode already set.
        return false;
    }

}
