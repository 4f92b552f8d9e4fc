/*
 * Holds one teller exchange with cash and digital amounts and keeps it in step with the server
 * through four calls. create posts the amounts, rate and offer id and fills id, status, amounts
 * and currencies from the returned teller-exchange object; refresh, release and submitFeedback all
 * build their requests from that id, so create, or an id assigned directly, must come first.
 * refresh and release send a status change by PUT and overwrite the core fields from the reply.
 * Every call returns a boolean and, on failure, leaves a user-facing text in errorMessage, taken
 * from the first server error when the error body can be parsed.
 */
package com.braletix.asia.coinslibrary.teller;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TellerExchange implements Serializable {
    public String id;
    public BigDecimal cashAmount;
    public BigDecimal digitalAmount;
    public BigDecimal baseAmount;
    public BigDecimal feePercentage;
    public BigDecimal computedFeePercentageAmount;
    public BigDecimal feeAmount;
    public BigDecimal rate;
    public String status;
    public String cashCurrency;
    public String digitalCurrency;
    /**
     * Created up front so create can read offer.offerId and write offer.description without a null
     * check.
     */
    public TellerOffer offer = new TellerOffer();
    public String createdAt;
    public String updatedAt;
    public String verificationCode;
    public String timezone;
    private String tellerFeedback;
    public String expiresAt;
    String reference;
    String reason;
    public double version;
    public String note;
    public int count;

    /**
     * Set by the catch blocks of every call; successful calls do not clear it, so read it only
     * after a false return.
     */
    public String errorMessage;

    /**
     * Treats every status other than the four listed as active, including unknown ones. status
     * must be non-null: on a fresh object it stays null until create, refresh or release stores
     * one, and a null status throws here since nothing catches it.
     */
    public final boolean isActive() {
        return !status.equals("customer_canceled")
                && !status.equals("teller_canceled")
                && !status.equals("teller_declined")
                && !status.equals("released");
    }

    /**
     * Requires baseAmount, feeAmount, feePercentage, rate and offer.offerId; a null among the four
     * amounts throws before any request and ends in the generic message. Takes the token straight
     * from the session's token field rather than through a Context.
     */
    public final boolean create() {
        boolean success = false;

        try {
            LinkedList<NameValuePair> parameters = new LinkedList<>();
            // toPlainString keeps exponent notation out of the form, so 1E+3 is sent as "1000".
            parameters.add(new BasicNameValuePair("base_amount", baseAmount.toPlainString()));
            parameters.add(new BasicNameValuePair("fee_amount", feeAmount.toPlainString()));
            parameters.add(new BasicNameValuePair("fee_percentage", feePercentage.toPlainString()));
            parameters.add(new BasicNameValuePair("rate", rate.toPlainString()));
            parameters.add(new BasicNameValuePair("teller_offer", offer.offerId));

            // The reply must contain a teller-exchange object, otherwise getJSONObject throws and
            // the generic message is used.
            String result = ApiClient.post("https://api.exchange.example/v1/teller-exchanges/", parameters, AppSession.getInstance().token, null);
            JSONObject rootElement = new JSONObject(result);
            JSONObject exchangeElement = rootElement.getJSONObject("teller-exchange");

            // getString throws on any missing key, so one absent field fails the call, leaving the
            // fields assigned before it already overwritten.
            id = exchangeElement.getString("id");
            status = exchangeElement.getString("status");

            cashAmount = new BigDecimal(exchangeElement.getString("cash_amount"));
            digitalAmount = new BigDecimal(exchangeElement.getString("digital_amount"));
            baseAmount = new BigDecimal(exchangeElement.getString("base_amount"));
            feeAmount = new BigDecimal(exchangeElement.getString("fee_amount"));
            feePercentage = new BigDecimal(exchangeElement.getString("fee_percentage"));
            computedFeePercentageAmount = new BigDecimal(exchangeElement.getString("computed_fee_percentage_amount"));
            rate = new BigDecimal(exchangeElement.getString("rate"));
            cashCurrency = exchangeElement.getString("cash_currency");
            digitalCurrency = exchangeElement.getString("digital_currency");
            createdAt = exchangeElement.getString("created_at");
            // The description comes from the top level of the exchange object and is stored on the
            // offer.
            offer.description = exchangeElement.getString("description");

            success = true;
        }
        catch(ErrorResponseException e) {
            errorMessage = "";

            Crashlytics.logException(e);
            e.printStackTrace();

            try {
                // The server's error body arrives as the exception message. For
                // {"errors":{"base_amount":["is too small"]}} the first key yields base_amount and
                // errorMessage becomes "is too small"; an empty errors object, a non-JSON body or
                // an empty array falls back to the generic message.
                JSONObject object = new JSONObject(e.getMessage());
                JSONObject errorsObject = object.getJSONObject("errors");

                Iterator<String> errorsIterator = errorsObject.keys();
                if(!errorsIterator.hasNext())
                {
                    errorMessage = "An error occurred while processing your request";

                    // Empty errors object: the throw sends control to the fallback catch, which
                    // sets the same generic text.
                    throw new Exception();
                }

                String key = errorsIterator.next();
                JSONArray errorsArray = errorsObject.getJSONArray(key);

                // Get the first error
                errorMessage = errorsArray.getString(0);
            }
            catch(Exception e2)
            {
                errorMessage = "An error occurred while processing your request";

                e2.printStackTrace();
                Crashlytics.logException(e2);
            }
        }
        catch(Exception e)
        {
            // Network, JSON and number errors, and nulls in the request fields, all end here with
            // the generic text.
            Crashlytics.logException(e);

            e.printStackTrace();
            errorMessage = "An error occurred while processing your request";
        }

        return success;
    }

    /**
     * Sends newStatus as a form field and role as a query parameter on the exchange's URL; the
     * reply updates id, status, amounts, currencies, rate and createdAt but not the fee fields or
     * baseAmount. Server errors are turned into errorMessage as in create.
     */
    public final boolean refresh(String newStatus, String role) {
        boolean success = false;

        try {
            LinkedList<NameValuePair> parameters = new LinkedList<>();
            parameters.add(new BasicNameValuePair("status", newStatus));

            String result = ApiClient.put("https://api.exchange.example/v1/teller-exchanges/"+this.id+"/?role="+role, parameters, AppSession.getInstance().token);
            JSONObject rootElement = new JSONObject(result);
            JSONObject exchangeElement = rootElement.getJSONObject("teller-exchange");

            this.id = exchangeElement.getString("id");
            this.status = exchangeElement.getString("status");
            this.cashAmount = new BigDecimal(exchangeElement.getString("cash_amount"));
            this.digitalAmount = new BigDecimal(exchangeElement.getString("digital_amount"));
            this.cashCurrency = exchangeElement.getString("cash_currency");
            this.digitalCurrency = exchangeElement.getString("digital_currency");
            this.rate = new BigDecimal(exchangeElement.getString("rate"));
            this.createdAt = exchangeElement.getString("created_at");

            success = true;
        }
        catch(ErrorResponseException e) {
            errorMessage = "";

            Crashlytics.logException(e);

            try {
                JSONObject object = new JSONObject(e.getMessage());
                JSONObject errorsObject = object.getJSONObject("errors");

                Iterator<String> errorsIterator = errorsObject.keys();
                if (!errorsIterator.hasNext()) {
                    throw new Exception();
                }

                String key = errorsIterator.next();
                JSONArray errorsArray = errorsObject.getJSONArray(key);

                // Get the first error
                errorMessage = errorsArray.getString(0);
            }
            catch(Exception e2)
            {
                errorMessage = "An error occurred while processing your request";

                e2.printStackTrace();
                Crashlytics.logException(e2);
            }
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);

            e.printStackTrace();
            errorMessage = "An error occurred while processing your request";
        }

        return success;
    }

    /**
     * Always acts with role teller and status released; the verification_code field is sent only
     * when the argument is non-null, and the parameter shadows the verificationCode field, which
     * is not updated. Besides the fields refresh updates, it reads teller_feedback with getString,
     * so a reply without that key returns false after the other fields were already updated.
     */
    public final boolean release(String verificationCode)
    {
        boolean success = false;

        try {
            LinkedList<NameValuePair> parameters = new LinkedList<>();
            parameters.add(new BasicNameValuePair("status", "released"));

            if(verificationCode != null) {
                parameters.add(new BasicNameValuePair("verification_code", verificationCode));
            }

            String result = ApiClient.put("https://api.exchange.example/v1/teller-exchanges/"+this.id+"/?role=teller", parameters, AppSession.getInstance().token);
            JSONObject rootElement = new JSONObject(result);
            JSONObject exchangeElement = rootElement.getJSONObject("teller-exchange");

            this.id = exchangeElement.getString("id");
            this.status = exchangeElement.getString("status");
            this.cashAmount = new BigDecimal(exchangeElement.getString("cash_amount"));
            this.digitalAmount = new BigDecimal(exchangeElement.getString("digital_amount"));
            this.cashCurrency = exchangeElement.getString("cash_currency");
            this.digitalCurrency = exchangeElement.getString("digital_currency");
            this.rate = new BigDecimal(exchangeElement.getString("rate"));
            this.createdAt = exchangeElement.getString("created_at");
            this.tellerFeedback = exchangeElement.getString("teller_feedback");

            success = true;
        }
        catch(ErrorResponseException e) {
            errorMessage = "";

            Crashlytics.logException(e);

            try {
                JSONObject object = new JSONObject(e.getMessage());
                JSONObject errorsObject = object.getJSONObject("errors");

                Iterator<String> errorsIterator = errorsObject.keys();
                if (!errorsIterator.hasNext()) {
                    throw new Exception();
                }

                String key = errorsIterator.next();
                JSONArray errorsArray = errorsObject.getJSONArray(key);

                // Get the first error
                errorMessage = errorsArray.getString(0);
            }
            catch(Exception e2)
            {
                errorMessage = "An error occurred while processing your request";

                e2.printStackTrace();
                Crashlytics.logException(e2);
            }
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);

            e.printStackTrace();
            errorMessage = "An error occurred while processing your request";
        }

        return success;
    }

    /**
     * Posts the rating and comment against this exchange's id; a Rating of 4.0 is sent as "4.0" by
     * String.valueOf. Server errors are turned into errorMessage exactly as in create.
     */
    public final boolean submitFeedback(double Rating, String Comments)
    {
        boolean success = false;

        try {
            LinkedList<NameValuePair> parameters = new LinkedList<>();
            parameters.add(new BasicNameValuePair("exchange", this.id));
            parameters.add(new BasicNameValuePair("rating", String.valueOf(Rating)));
            parameters.add(new BasicNameValuePair("comment", Comments));

            AppSession.getInstance();
            String result = ApiClient.post("https://api.exchange.example/v3/teller-exchange-feedbacks", parameters, AppSession.getInstance().token, null);
            JSONObject rootElement = new JSONObject(result);

            success = true;
        }
        catch(ErrorResponseException e) {
            errorMessage = "";

            Crashlytics.logException(e);

            try {
                JSONObject object = new JSONObject(e.getMessage());
                JSONObject errorsObject = object.getJSONObject("errors");

                Iterator<String> errorsIterator = errorsObject.keys();
                if (!errorsIterator.hasNext()) {
                    throw new Exception();
                }

                String key = errorsIterator.next();
                JSONArray errorsArray = errorsObject.getJSONArray(key);

                // Get the first error
                errorMessage = errorsArray.getString(0);
            }
            catch(Exception e2)
            {
                errorMessage = "An error occurred while processing your request";

                e2.printStackTrace();
                Crashlytics.logException(e2);
            }
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);

            e.printStackTrace();
            errorMessage = "An error occurred while processing your request";
        }

        return success;
    }
}
