/*
 * Holds one virtual bank card of the signed-in account and its transaction history, loaded from
 * the bank-cards endpoints. creationState is 0 before any lookup, 1 once a card's details are
 * loaded, and -1 when loadFirstCard finds no card. cardId is set by loadFirstCard or createCard.
 * It is embedded in the URLs of refreshStatus, setLockState, fetchVirtualCardDetails and
 * loadTransactions, so one of those two must succeed before any of them is used. Every method
 * catches its own exceptions and reports failure through its return value. createCard and
 * setLockState also fill errorMessage.
 */
package com.braletix.asia.coinslibrary.virtualcards;

import android.content.Context;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.DateParser;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualCard implements Serializable
{

    public String cardId;
    public int creationState;

    private String programName;
    public String nameOnCard;
    public String pan;
    public String cardStatus;
    /**
     * Filled by loadTopUpOptions, and zero when the server omits them.
     */
    public BigDecimal initialTopUpAmount;
    public BigDecimal initialTopUpFee;
    public String currency;

    public String topUpPaymentOutlet;

    private String expiryDate;
    private BigDecimal accountBalance;
    public BigDecimal availableBalance;
    /**
     * Replaced when loadTransactions is called for page 1 or below, and appended to for higher
     * pages.
     */
    public ArrayList<VirtualCardTransaction> transactions;

    private String createdAt;
    private String updatedAt;

    /**
     * createCard and setLockState set this and errorCode from the first entry of the server's
     * errors object. errorCode stays empty when the body could not be parsed.
     */
    public String errorMessage;
    private String errorCode;

    /**
     * The next page number from meta.next_page, or 0 when the server sends none.
     */
    public int nextPage;

    public VirtualCard()
    {
        // The list is non-null from construction, though loadTransactions also recreates it if it
        // is null.
        this.transactions = new ArrayList<>();
        this.creationState = 0;
    }

    /**
     * True only after a load has seen a card; 0 and -1 both count as not created.
     */
    public final boolean isCreated()
    {
        return creationState == 1;
    }

    /**
     * Fetches the creation status of the current card from the server.  On success this sets
     * creationState to 1 and stores the card details.
     */
    public final String refreshStatus(Context context)
    {
        // Returns the server's creation_status text, "error" after any exception, or an empty
        // string when the key is absent, since optString falls back to "". Only "success" updates
        // the fields.
        String result = "error";
        try
        {
            String jsonString = ApiClient.get("https://api.exchange.example/v3/bank-cards/" + cardId + "/",
                                    AppSession.getInstance().getHeaders(context));

            JSONObject jsonObj = new JSONObject(jsonString);
            final JSONObject jsonCard = jsonObj.getJSONObject("bank-card");
            result = jsonCard.optString("creation_status");
            // Any other status leaves creationState and the card fields untouched.
            if (result.equals("success"))
            {
                creationState = 1;

                // this is where we set the card information from the "card"
                JSONObject cardObj = jsonCard;

                createdAt = cardObj.optString("created_at");
                currency = cardObj.optString("currency");
                expiryDate = cardObj.optString("expiry_date");
                // The "0" fallback lets a missing balance parse as zero instead of throwing.
                accountBalance = new BigDecimal(cardObj.optString("account_balance", "0"));
                availableBalance = new BigDecimal(cardObj.optString("available_balance", "0"));
                cardId = cardObj.optString("id");
                nameOnCard = cardObj.optString("name_on_card");
                pan = cardObj.optString("pan");
                programName = cardObj.optString("program_name");
                cardStatus = cardObj.optString("status");
                updatedAt = cardObj.optString("updated_at");
                topUpPaymentOutlet = cardObj.optString("top_up_payment_outlet");
            }

            if (result == null)
            {
                result = "error";
            }

        } catch (ErrorResponseException ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            result = "error";
        } catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
            result = "error";
        }
        return result;
    }

    public final boolean loadTopUpOptions(Context context)
    {
        // Reads only the first option. An empty list makes getJSONObject(0) throw, so the method
        // returns false with the fields unchanged.
        boolean ok = false;
        try
        {
            String jsonString = ApiClient.get("https://api.exchange.example/v3/bank-card-options/",
                    AppSession.getInstance().getHeaders(context));

            final JSONArray jsonCards = new JSONObject(jsonString).getJSONArray("bank-card-options");

            JSONObject cardObj = jsonCards.getJSONObject(0);

            initialTopUpAmount = new BigDecimal(cardObj.optString("initial_top_up_amount", "0"));
            initialTopUpFee = new BigDecimal(cardObj.optString("initial_top_up_fee", "0"));
            // currency is shared with the card fields, so this replaces any currency set by
            // loadFirstCard or refreshStatus.
            currency = cardObj.optString("currency");

            ok = true;
        }
        catch (ErrorResponseException ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return ok;
    }


    public final boolean setLockState(Context context, boolean state)
    {
        // A true state posts to the unlock endpoint and false to the lock endpoint, both with no
        // form fields. Success means only that the post did not throw, and the card fields are not
        // refreshed.
        try
        {
            if (state)
                ApiClient.post("https://api.exchange.example/v3/bank-cards/" + cardId + "/unlock/",
                    (List<NameValuePair>)null,
                    AppSession.getInstance().getHeaders(context),
                    (List<NameValuePair>)null);
            else
                ApiClient.post("https://api.exchange.example/v3/bank-cards/" + cardId + "/lock/",
                        (List<NameValuePair>)null,
                        AppSession.getInstance().getHeaders(context),
                        (List<NameValuePair>)null);
            return true;

        }
        catch (ErrorResponseException e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
            this.errorMessage = "";
            this.errorCode = "";
            e.printStackTrace();
            try
            {
                // Here each entry in the errors array is an object carrying message and code, e.g.
                // {"errors":{"card":[{"code":"locked","message":"Card is locked"}]}} yields
                // message "Card is locked" and code "locked".
                JSONObject jsonErrors = new JSONObject(e.getMessage()).getJSONObject("errors");
                Iterator<String> keys = jsonErrors.keys();
                if (keys.hasNext() == false)
                {
                    errorMessage = "An error occurred while processing your request";
                    throw new Exception();
                }

                final String key = keys.next();
                JSONArray errors = jsonErrors.getJSONArray(key);
                JSONObject jsonError = errors.getJSONObject(0);
                this.errorMessage = jsonError.optString("message");
                this.errorCode = jsonError.optString("code");
            } catch (Exception ex)
            {
                // A 403 whose body cannot be parsed gets the connection-blocked message; any other
                // unparseable error gets the generic text.
                if (e.statusCode == 403)
                {
                    this.errorMessage = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                }
                else
                {
                    this.errorMessage = "An error occurred while processing your request";
                }
                ex.printStackTrace();

                Crashlytics.logException(ex);

            }
            return false;
        } catch (Exception e)
        {
            // Failures other than a server error response return false without touching
            // errorMessage, so it may still hold text from an earlier call.
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }


    /**
     * This loads the first virtual card associated with the account.  If there is none,
     * creationState is set to -1.
     */
    public final boolean loadFirstCard(Context context)
    {
        // ok means the request and parse succeeded, even when the account has no cards. On
        // failure, creationState keeps its previous value.
        boolean ok = false;

        try
        {
            String jsonString = ApiClient.get("https://api.exchange.example/v3/bank-cards/",
                    AppSession.getInstance().getHeaders(context));

            final JSONObject jsonObj = new JSONObject(jsonString);
            final JSONArray jsonArray = jsonObj.optJSONArray("bank-cards");
            // optJSONArray gives null rather than throwing when bank-cards is missing, so a
            // missing list is treated like an empty one and sets -1.
            if (jsonArray != null && jsonArray.length() > 0)
            {
                JSONObject cardObj = jsonArray.getJSONObject(0);

                this.creationState = 1;

                createdAt = cardObj.optString("created_at");
                currency = cardObj.optString("currency");
                expiryDate = cardObj.optString("expiry_date");
                accountBalance = new BigDecimal(cardObj.optString("account_balance", "0"));
                availableBalance = new BigDecimal(cardObj.optString("available_balance", "0"));
                cardId = cardObj.optString("id");
                nameOnCard = cardObj.optString("name_on_card");
                pan = cardObj.optString("pan");
                programName = cardObj.optString("program_name");
                cardStatus = cardObj.optString("status");
                updatedAt = cardObj.optString("updated_at");
                topUpPaymentOutlet = cardObj.optString("top_up_payment_outlet");
            }
            else
            {
                this.creationState = -1; // no cards
            }

            ok = true;
        }
        catch (ErrorResponseException ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return ok;
    }


    public final boolean createCard(Context context, String currency, String payWithWallet, String amount, String tfaCode)
    {
        // Posts the card request and keeps only the new id from the reply. creationState and the
        // other fields stay as they were until refreshStatus or loadFirstCard fills them.
        boolean error = false;

        try
        {
            List<NameValuePair> arguments = new LinkedList<>();
            arguments.add(new BasicNameValuePair("currency", currency));
            arguments.add(new BasicNameValuePair("pay_with_wallet", payWithWallet));
            arguments.add(new BasicNameValuePair("initial_top_up_amount", amount));
            // tfa_code is sent only when a code is given, so null omits the field entirely.
            if (tfaCode != null)
                arguments.add(new BasicNameValuePair("tfa_code", tfaCode));

            String jsonString = ApiClient.post("https://api.exchange.example/v3/bank-cards/", arguments,
                    AppSession.getInstance().getHeaders(context), null);

            JSONObject jsonObj = new JSONObject(jsonString);
            final JSONObject jsonCard = jsonObj.getJSONObject("bank-card");
            cardId = jsonCard.optString("id");
        }
        catch (ErrorResponseException errorResponse)
        {
            error = true;
            this.errorMessage = "";
            this.errorCode = "";
            Crashlytics.logException(errorResponse);
            errorResponse.printStackTrace();
            try
            {
                JSONObject jsonErrors = new JSONObject(errorResponse.getMessage()).getJSONObject("errors");
                Iterator<String> keys = jsonErrors.keys();
                if (keys.hasNext() == false)
                {
                    this.errorMessage = "An error occurred while processing your request";
                    throw new Exception();
                }

                final String key = keys.next();
                JSONArray errors = jsonErrors.getJSONArray(key);
                JSONObject jsonError = errors.getJSONObject(0);
                this.errorMessage = jsonError.optString("message");
                this.errorCode = jsonError.optString("code");

            } catch (Exception ex)
            {
                if (errorResponse.statusCode == 403)
                {
                    this.errorMessage = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
                }
                else
                {
                    this.errorMessage = "An error occurred while processing your request";
                }
                ex.printStackTrace();

                Crashlytics.logException(errorResponse);

            }
            return false;
        }
        catch (Exception ex)
        {
            error = true;
            ex.printStackTrace();
            Crashlytics.logException(ex);
            // Failures other than a server error response get a message that points at the
            // connection.
            this.errorMessage = "An error occurred while trying to send your request. Please check your internet connection";
        }
        return !error;
    }

    /**
     * Fetches the virtual card details from the API
     */
    public final String fetchVirtualCardDetails(Context context)
    {
        // Returns the raw JSON text of the reply, or null if the request throws.
        String jsonResult = null;
        try
        {
            jsonResult = ApiClient.get("https://api.exchange.example/v3/bank-cards/" + cardId + "/view-virtual-card/",
                    AppSession.getInstance().getHeaders(context));

            return jsonResult; // TODO: PARSE
        }
        catch (ErrorResponseException ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return jsonResult;
    }


    /**
     * Loads the transaction history for the current card id
     */
    public final boolean loadTransactions(Context context, int page)
    {
        // ok stays true unless an exception occurs. Transactions parsed before a failure stay in
        // the list.
        boolean ok = true;
        // Page 1 or below starts a new list and higher pages append, e.g. page 1 with 20 rows and
        // then page 2 with 20 rows leaves 40 entries.
        if (page <= 1 || this.transactions == null)
        {
            this.transactions = new ArrayList<>();
        }

        try
        {
            String jsonString = ApiClient.get("https://api.exchange.example/v3/bank-card-transactions/?card_id=" + cardId + "&page=" + page,
                    AppSession.getInstance().getHeaders(context));

            final JSONObject jsonObj = new JSONObject(jsonString);
            final JSONObject jsonMeta = jsonObj.getJSONObject("meta");
            // optInt gives 0 when next_page is missing or null.
            this.nextPage = jsonMeta.optInt("next_page", 0);

            final JSONArray jsonTransactions = jsonObj.getJSONArray("bank-card-transactions");
            for (int i = 0; i <jsonTransactions.length(); i++)
            {
                JSONObject jsonTx = jsonTransactions.getJSONObject(i);

                VirtualCardTransaction vcTx = new VirtualCardTransaction();

                // A missing bill_amount parses as zero, while a present non-numeric one throws and
                // ends the loop with ok false.
                vcTx.billAmount = new BigDecimal(jsonTx.optString("bill_amount", "0"));
                vcTx.billCurrency = jsonTx.optString("bill_currency");
                vcTx.cardIndicator = jsonTx.optString("card_indicator");
                vcTx.date = DateParser.parse(jsonTx.optString("date"));
                vcTx.description = jsonTx.optString("description");
                vcTx.merchantName = jsonTx.optString("merchant_name");
                vcTx.status = jsonTx.optString("status");
                vcTx.transactionId = jsonTx.optString("transaction_id");
                vcTx.transactionType = jsonTx.optString("transaction_type");
                vcTx.transactionCurrency = jsonTx.optString("transaction_currency");
                // Like bill_amount, a missing amount or fee defaults to "0".
                vcTx.transactionAmount = new BigDecimal(jsonTx.optString("transaction_amount", "0"));
                vcTx.totalFeeAmount = new BigDecimal(jsonTx.optString("total_fee_amount", "0"));

                this.transactions.add(vcTx);
            }
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            ok = false;
        }
        return ok;
    }
}
