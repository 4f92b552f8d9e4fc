/*
 * Mirrors one teller offer of the signed-in account as public fields and keeps it in step with the
 * teller-offers endpoint. loadLatest fetches the account's first offer and is the only method that
 * sets offerId. It therefore has to succeed before any of the four update methods, which post form
 * fields to a URL built from that id. Each update method posts a different subset of fields, then
 * overwrites most fields from the offer the server returns. All methods report success as a
 * boolean instead of throwing, and the update methods also leave a readable message in
 * errorMessage on failure.
 */
package com.braletix.asia.coinslibrary.teller;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TellerOffer implements Serializable
{
    public String address;

    /**
     * The bounds are read from minimum_amount and maximum_amount and sent back by update as plain
     * decimal text.
     */
    public BigDecimal maximumAmount;
    public BigDecimal minimumAmount;
    public BigDecimal feeAmount;
    public BigDecimal feePercentage;
    public BigDecimal rate;

    public String bankName;

    public String cashCurrency;
    public String digitalCurrency;
    public String name;
    public String status;
    public String type;
    public String code;
    public String description;
    public String facebookId;
    public String phoneNumber;
    /**
     * Kept as the raw last_active_at string; it is null, not empty, when the key is absent,
     * because loadLatest passes null as the optString fallback.
     */
    public String lastActiveDate;

    /**
     * The counts and rating are filled only by loadLatest; the update methods leave them at their
     * last loaded values.
     */
    public int pendingExchangeCount;
    public int feedbackCount;

    public double latitude;
    public double longitude;
    public double rating;

    /**
     * Zero when the server omits response_time_in_seconds.
     */
    public long responseTimeInSeconds;

    /**
     * The update methods set this on failure, either to the server's first validation message or
     * to a generic text. loadLatest never writes it, and a later success does not clear it.
     */
    public String errorMessage;

    /**
     * Null until loadLatest succeeds, and embedded in every update URL.
     */
    String offerId;
    /**
     * Read from is_cash_in by every load and update, but this class exposes no accessor for it.
     */
    private boolean isCashIn;

    public TellerOffer()
    {

    }

    /**
     * Loads the first teller offer of this account.
     */
    public final boolean loadLatest()
    {
        // Any exception, including a missing required key or an empty list, turns this to false.
        // Fields assigned before the failing key keep their new values.
        boolean error = false;

        try
        {
            // per_page=1 asks for a single offer, and only element 0 is read. If the list is
            // empty, getJSONObject(0) throws and the method returns false.
            String jsonString = ApiClient.get("https://api.exchange.example/v3/teller-offers" +
                            "?per_page=1" ,
                    AppSession.getInstance().getHeaders(null));

            final JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("teller-offers");

            JSONObject jsonOffer = jsonArray.getJSONObject(0);
            offerId = jsonOffer.getString("id");
            cashCurrency = jsonOffer.getString("cash_currency");
            digitalCurrency = jsonOffer.getString("digital_currency");
            isCashIn = jsonOffer.getBoolean("is_cash_in");
            // Amounts arrive as strings and go straight into BigDecimal, so "0.10" keeps its scale
            // with no floating-point rounding. A non-numeric string throws NumberFormatException,
            // which is caught below.
            minimumAmount = new BigDecimal(jsonOffer.getString("minimum_amount"));
            maximumAmount = new BigDecimal(jsonOffer.getString("maximum_amount"));
            feeAmount = new BigDecimal(jsonOffer.getString("fee_amount"));
            rate = new BigDecimal(jsonOffer.getString("rate"));
            description = jsonOffer.getString("description");
            latitude = jsonOffer.getDouble("latitude");
            longitude = jsonOffer.getDouble("longitude");
            status = jsonOffer.getString("status");
            rating = jsonOffer.getDouble("rating");
            pendingExchangeCount = jsonOffer.getInt("pending_exchange_count");
            feedbackCount = jsonOffer.getInt("feedback_count");
            feePercentage = new BigDecimal(jsonOffer.getString("fee_percentage"));
            // The opt reads are for optional keys: a missing one yields 0 or null instead of
            // aborting the load.
            responseTimeInSeconds = jsonOffer.optLong("response_time_in_seconds", 0);
            facebookId = jsonOffer.optString("facebook_id", null);
            phoneNumber = jsonOffer.optString("phone_number", null);
            lastActiveDate = jsonOffer.optString("last_active_at", null);
        }
        catch (ErrorResponseException errorResponse)
        {
            // Server error responses and parse failures are handled alike here: each is reported
            // to Crashlytics and turned into a false return.
            error = true;
            Crashlytics.logException(errorResponse);
            errorResponse.printStackTrace();
        }
        catch (Exception ex)
        {
            error = true;
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
        return !error;
    }

    /**
     * Updates the teller offer in the server
     */
    public final boolean update(String cashCurrency, String digitalCurrency, BigDecimal minimumAmount, BigDecimal maximumAmount, BigDecimal feeAmount, BigDecimal feePercentage)
    {
        // Sends all six editable fields in one post. Every BigDecimal argument is turned into text
        // with toPlainString, so a null one throws NullPointerException, which the generic catch
        // turns into a failure.
        boolean error = false;

        try
        {
            final List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("cash_currency", cashCurrency));
            params.add(new BasicNameValuePair("digital_currency", digitalCurrency));
            // toPlainString avoids exponent notation, e.g. new BigDecimal("1E+3") is sent as
            // "1000" rather than "1E+3".
            params.add(new BasicNameValuePair("minimum_amount", minimumAmount.toPlainString()));
            params.add(new BasicNameValuePair("maximum_amount", maximumAmount.toPlainString()));
            params.add(new BasicNameValuePair("fee_amount", feeAmount.toPlainString()));
            params.add(new BasicNameValuePair("fee_percentage", feePercentage.toPlainString()));

            // The post goes to the offer's own URL, and the reply wraps the stored offer under
            // "teller-offer".
            String jsonString = ApiClient.post("https://api.exchange.example/v3/teller-offers/" + offerId + "/",
                    params,
                    AppSession.getInstance().getHeaders(null));

            // Refreshing from the reply makes the fields reflect what the server stored, which may
            // differ from the arguments. Rating, counts and contact fields are not in this list
            // and keep their loaded values.
            JSONObject jsonOffer = new JSONObject(jsonString).getJSONObject("teller-offer");
            this.cashCurrency = jsonOffer.getString("cash_currency");
            this.digitalCurrency = jsonOffer.getString("digital_currency");
            this.isCashIn = jsonOffer.getBoolean("is_cash_in");
            this.minimumAmount = new BigDecimal(jsonOffer.getString("minimum_amount"));
            this.maximumAmount = new BigDecimal(jsonOffer.getString("maximum_amount"));
            this.feeAmount = new BigDecimal(jsonOffer.getString("fee_amount"));
            this.feePercentage = new BigDecimal(jsonOffer.getString("fee_percentage"));
            this.rate = new BigDecimal(jsonOffer.getString("rate"));
            this.description = jsonOffer.getString("description");
            this.latitude = jsonOffer.getDouble("latitude");
            this.longitude = jsonOffer.getDouble("longitude");
            this.status = jsonOffer.getString("status");
        }
        catch (ErrorResponseException errorResponse)
        {
            error = true;
            this.errorMessage = "";
            Crashlytics.logException(errorResponse);
            try {
                // The exception message is parsed as the error body: an "errors" object mapping a
                // field to an array of messages. Only the first key the iterator yields and its
                // first message are used, e.g. {"errors":{"rate":["is invalid"]}} gives "is
                // invalid".
                JSONObject jsonErrors = new JSONObject(errorResponse.getMessage()).getJSONObject("errors");
                Iterator<String> keys = jsonErrors.keys();
                // An empty errors object is sent into the catch below, so the generic message is
                // used.
                if (keys.hasNext() == false)
                    throw new Exception();

                final String key = keys.next();
                JSONArray errors = jsonErrors.getJSONArray(key);
                this.errorMessage = errors.getString(0);

            } catch (Exception ex) {
                // Any parse problem, including a body that is not JSON, falls back to this fixed
                // text.
                this.errorMessage = "An error occurred while processing your request";
                ex.printStackTrace();

                Crashlytics.logException(errorResponse);

            }
            return false;
        }
        catch (Exception ex)
        {
            error = true;
            Crashlytics.logException(ex);
            ex.printStackTrace();
            // Other failures, such as a network error or a reply missing a required key, get the
            // same generic message.
            this.errorMessage = "An error occurred while processing your request";
        }
        return !error;
    }

    /**
     * Updates the description of the offer
     */
    public final boolean updateDescription(String description)
    {
        // Posts only the description, then parses the reply and decodes the error body the same
        // way update does.
        boolean error = false;

        try
        {
            final List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("description", description));

            String jsonString = ApiClient.post("https://api.exchange.example/v3/teller-offers/" + offerId + "/",
                    params,
                    AppSession.getInstance().getHeaders(null));

            JSONObject jsonOffer = new JSONObject(jsonString).getJSONObject("teller-offer");
            this.cashCurrency = jsonOffer.getString("cash_currency");
            this.digitalCurrency = jsonOffer.getString("digital_currency");
            this.isCashIn = jsonOffer.getBoolean("is_cash_in");
            this.minimumAmount = new BigDecimal(jsonOffer.getString("minimum_amount"));
            this.maximumAmount = new BigDecimal(jsonOffer.getString("maximum_amount"));
            this.feeAmount = new BigDecimal(jsonOffer.getString("fee_amount"));
            this.rate = new BigDecimal(jsonOffer.getString("rate"));
            this.description = jsonOffer.getString("description");
            this.latitude = jsonOffer.getDouble("latitude");
            this.longitude = jsonOffer.getDouble("longitude");
            this.status = jsonOffer.getString("status");
            this.feePercentage = new BigDecimal(jsonOffer.getString("fee_percentage"));
        }
        catch (ErrorResponseException errorResponse)
        {
            error = true;
            this.errorMessage = "";
            Crashlytics.logException(errorResponse);
            try {
                JSONObject jsonErrors = new JSONObject(errorResponse.getMessage()).getJSONObject("errors");
                Iterator<String> keys = jsonErrors.keys();
                if (keys.hasNext() == false)
                    throw new Exception();

                final String key = keys.next();
                JSONArray errors = jsonErrors.getJSONArray(key);
                this.errorMessage = errors.getString(0);

            } catch (Exception ex) {
                this.errorMessage = "An error occurred while processing your request";
                ex.printStackTrace();

                Crashlytics.logException(errorResponse);

            }
            return false;
        }
        catch (Exception ex)
        {
            error = true;
            Crashlytics.logException(ex);
            ex.printStackTrace();
            this.errorMessage = "An error occurred while processing your request";
        }
        return !error;
    }

    /**
     * Updates the GPS position of the offer
     */
    public final boolean updateLocation(double latitude, double longitude)
    {
        // Posts latitude and longitude as String.valueOf text (14.5995 is sent as "14.5995"), then
        // refreshes the fields from the reply as update does.
        boolean error = false;

        try
        {
            final List<NameValuePair> params = new LinkedList<>();
            params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
            params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));

            String jsonString = ApiClient.post("https://api.exchange.example/v3/teller-offers/" + offerId + "/",
                    params,
                    AppSession.getInstance().getHeaders(null));

            JSONObject jsonOffer = new JSONObject(jsonString).getJSONObject("teller-offer");
            this.cashCurrency = jsonOffer.getString("cash_currency");
            this.digitalCurrency = jsonOffer.getString("digital_currency");
            this.isCashIn = jsonOffer.getBoolean("is_cash_in");
            this.minimumAmount = new BigDecimal(jsonOffer.getString("minimum_amount"));
            this.maximumAmount = new BigDecimal(jsonOffer.getString("maximum_amount"));
            this.feeAmount = new BigDecimal(jsonOffer.getString("fee_amount"));
            this.rate = new BigDecimal(jsonOffer.getString("rate"));
            this.description = jsonOffer.getString("description");
            this.latitude = jsonOffer.getDouble("latitude");
            this.longitude = jsonOffer.getDouble("longitude");
            this.status = jsonOffer.getString("status");
            this.feePercentage = new BigDecimal(jsonOffer.getString("fee_percentage"));
        }
        catch (ErrorResponseException errorResponse)
        {
            error = true;
            this.errorMessage = "";
            Crashlytics.logException(errorResponse);
            try {
                JSONObject jsonErrors = new JSONObject(errorResponse.getMessage()).getJSONObject("errors");
                Iterator<String> keys = jsonErrors.keys();
                if (keys.hasNext() == false)
                    throw new Exception();

                final String key = keys.next();
                JSONArray errors = jsonErrors.getJSONArray(key);
                this.errorMessage = errors.getString(0);

            } catch (Exception ex) {
                this.errorMessage = "An error occurred while processing your request";
                ex.printStackTrace();

                Crashlytics.logException(ex);

            }
            return false;
        }
        catch (Exception ex)
        {
            error = true;
            Crashlytics.logException(ex);
            ex.printStackTrace();
            this.errorMessage = "An error occurred while processing your request";
        }
        return !error;
    }

    /**
     * Sets the status of the offer to active or inactive
     */
    public final boolean setActive(boolean active)
    {
        // Maps the flag to the status value "active" or "inactive". The status in the reply is
        // stored in status, so a caller learns the outcome by reading that field.
        boolean error = false;

        try
        {
            final List<NameValuePair> params = new LinkedList<>();
            if (active)
            {
                params.add(new BasicNameValuePair("status", "active"));
            }
            else
            {
                params.add(new BasicNameValuePair("status", "inactive"));
            }
            String jsonString = ApiClient.post("https://api.exchange.example/v3/teller-offers/" + offerId + "/",
                    params,
                    AppSession.getInstance().getHeaders(null));

            JSONObject jsonOffer = new JSONObject(jsonString).getJSONObject("teller-offer");
            this.cashCurrency = jsonOffer.getString("cash_currency");
            this.digitalCurrency = jsonOffer.getString("digital_currency");
            this.isCashIn = jsonOffer.getBoolean("is_cash_in");
            this.minimumAmount = new BigDecimal(jsonOffer.getString("minimum_amount"));
            this.maximumAmount = new BigDecimal(jsonOffer.getString("maximum_amount"));
            this.feeAmount = new BigDecimal(jsonOffer.getString("fee_amount"));
            this.rate = new BigDecimal(jsonOffer.getString("rate"));
            this.description = jsonOffer.getString("description");
            this.latitude = jsonOffer.getDouble("latitude");
            this.longitude = jsonOffer.getDouble("longitude");
            this.status = jsonOffer.getString("status");
            this.feePercentage = new BigDecimal(jsonOffer.getString("fee_percentage"));
        }
        catch (ErrorResponseException errorResponse)
        {
            error = true;
            this.errorMessage = "";
            Crashlytics.logException(errorResponse);
            try {
                JSONObject jsonErrors = new JSONObject(errorResponse.getMessage()).getJSONObject("errors");
                Iterator<String> keys = jsonErrors.keys();
                if (keys.hasNext() == false)
                    throw new Exception();

                final String key = keys.next();
                JSONArray errors = jsonErrors.getJSONArray(key);
                this.errorMessage = errors.getString(0);

            } catch (Exception ex) {
                this.errorMessage = "An error occurred while processing your request";
                ex.printStackTrace();

                Crashlytics.logException(ex);

            }
            return false;
        }
        catch (Exception ex)
        {
            error = true;
            Crashlytics.logException(ex);
            ex.printStackTrace();
            this.errorMessage = "An error occurred while processing your request";
        }
        return !error;
    }

}
