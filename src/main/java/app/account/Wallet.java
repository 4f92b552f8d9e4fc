/*
 * Models a wallet for one currency code, or for several codes joined by commas. It holds a
 * balance, addresses and a paged list of transactions, and caches some values in a
 * SharedPreferences file named after the currency. The id, balance, address and monitored-address
 * getters fall back to that file when their field is blank. saveToPreferences and
 * fetchMonitoredAddress write to it. fetchTransactions starts a new list, and fetchNextPage keeps
 * loading pages while fewer than seven new entries have been collected and meta.next_page names
 * another page. parseTransactions maps each JSON entry to a Transaction, filters and enriches it
 * by currency and expand, and appends it to the shared transactions list.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import app.auth.HttpClient;
import app.redenvelope.RedEnvelopeItem;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.mobile.core.account.AppSession;

import wallet.util.WalletUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallet implements Serializable
{
    public String id;
    public BigDecimal balance;
    public BigDecimal limit;
    public BigDecimal pendingBalance;
    public String address;
    public String monitoredAddress;
    /**
     * Page token copied from meta.next_page by parseTransactions and appended to the next page
     * request.
     */
    public String nextPage;
    public String name;
    public String currency;
    public boolean autoLoad;
    /**
     * Number of entries added since fetchTransactions last started; the paging methods compare it
     * with 7.
     */
    public int transactionCount = 0;
    public boolean verified;
    /**
     * Set by init from its alreadyExists argument.
     */
    public boolean cached;
    /**
     * Transient, so it is skipped by Java serialization; every method that uses it reassigns it
     * from the context first.
     */
    public transient SharedPreferences prefs;
    public LinkedList<Transaction> transactions;

    public boolean hasNextPage()
    {
        // The literal text null counts as no page. Android's optString returns that text when
        // next_page holds JSON null.
        if (nextPage == null || nextPage.trim().equals("") || nextPage.trim().equals("null"))
            return false;
        else
            return true;
    }

    /**
     * Loads ID from the preferences file only while the field is null or blank, so the result can
     * still be "" if nothing was saved. A null context sets id to "" and returns it without
     * reading preferences.
     */
    public String getId(Context context)
    {
        if (id == null || id.trim().equals(""))
        {
            if (context == null)
            {
                id = "";
                return id;
            }

            // The file name is a fixed prefix followed by the currency, so each currency, or
            // comma-joined set, has its own file.
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            this.id = prefs.getString("ID", "");
        }

        return this.id;
    }

    /**
     * A zero balance, including 0.00 because compareTo ignores scale, is treated like an unset one
     * and reloaded from preferences on each call. The stored text defaults to "0".
     */
    public BigDecimal getBalance(Context context)
    {
        if (balance == null || balance.compareTo(BigDecimal.ZERO) == 0)
        {
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            // A stored value that is not a decimal number makes the BigDecimal constructor throw
            // NumberFormatException.
            this.balance = new BigDecimal(prefs.getString("BALANCE", "0"));
        }

        return this.balance;
    }

    /**
     * Only the empty string triggers a load, so address must be non-null; init sets it to "".
     */
    public String getAddress(Context context)
    {
        if (address.equals(""))
        {
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            address = prefs.getString("ADDRESS", "");
        }

        return address;
    }

    /**
     * Reads the value that fetchMonitoredAddress stores; monitoredAddress must be non-null, as
     * init leaves it.
     */
    public String getMonitoredAddress(Context context) {
        if (monitoredAddress.equals("")) {
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            monitoredAddress = prefs.getString("MONITORED_ADDRESS", "");
        }

        return monitoredAddress;
    }

    /**
     * Writes address, id and the balance as plain text, for example 1E+3 as "1000", so getBalance
     * can parse it back. The monitored address is not written here. commit writes synchronously,
     * and balance must be non-null.
     */
    public void saveToPreferences(Context context)
    {
        prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("ADDRESS", this.address);
        editor.putString("BALANCE", this.balance.toPlainString());
        editor.putString("ID", this.id);

        editor.commit();
    }

    public Wallet(String currency)
    {
        // Treats the wallet as already existing.
        init(currency, true);
    }

    /**
     * Resets identity, balance and address fields to empty or zero values. transactions, nextPage
     * and transactionCount keep their current values, so transactions stays null on a new wallet.
     */
    public final void init(String currency, boolean alreadyExists)
    {
        this.id = "";
        this.name = "";
        this.currency = currency;
        this.balance = new BigDecimal("0");
        this.pendingBalance = new BigDecimal("0");
        this.address = "";
        this.monitoredAddress = "";
        this.cached = alreadyExists;
    }

    public Wallet(String currency, boolean alreadyExists)
    {
        init(currency, alreadyExists);
    }

    /**
     * Removes every key in this currency's preferences file; apply writes asynchronously.
     */
    public void clearPreferences(Context context)
    {
        prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }



    /**
     * Reports errors and returns false instead of throwing. Each call starts a new list, so
     * earlier pages are dropped. For example, codes "BTC" with expand "route,transfer" builds
     * "?currency=BTC&expand=route,transfer". With codes null it builds "?expand=route,transfer",
     * so the first parameter always starts with a question mark.
     */
    public boolean fetchTransactions(String codes, String expand) {
        transactionCount = 0;
        try {
            String currencyParam = "";
            if (codes != null)
                currencyParam = "?currency=" + codes;
            String expandParam = "";
            if (expand != null) {
                if (codes != null)
                    expandParam = "&expand=" + expand;
                else
                    expandParam = "?expand=" + expand;

            } else {
                expandParam = "";
            }
            String url = "https://api.wallet.example/v3/crypto-payments/" + currencyParam + expandParam;
            // Uses the session's token field directly rather than getToken(context).
            String resultString = HttpClient.getText(url, AppSession.getInstance().token);
            transactions = new LinkedList<Transaction>();
            parseTransactions(resultString, expand);
            transactionCount = transactions.size();

            // If the first page kept fewer than 7 entries, for example 3 after filtering, and
            // another page exists, more pages are loaded and that result is returned.
            if (transactions.size() < 7 && hasNextPage()) {
                return fetchNextPage(codes, expand, transactions.size());
            }

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            WalletUtils.reportException(ex);
            return false;
        }
    }

    /**
     * transactions must already exist, as fetchTransactions creates it first. Any exception
     * returns false without being reported, leaving whatever pages were already appended in place.
     */
    public boolean fetchNextPage(String codes, String expand, int totalCount) {
        if (nextPage == null || nextPage.trim().equals("")) {
            return false;
        }
        try {
            String currencyParam = "";
            if (codes != null)
                currencyParam = "&currency=" + codes;
            String expandParam = "";
            if (expand != null) {
                expandParam = "&expand=" + expand;
            }


            // page comes first, so the currency and expand parameters start with an ampersand; for
            // example, next page "2" with codes "ETH" gives "?page=2&currency=ETH".
            String url = "https://api.wallet.example/v3/crypto-payments/?page=" + nextPage + currencyParam + expandParam;

            String resultString  = HttpClient.getText(url, AppSession.getInstance().token);

            // Size before parsing, so the difference afterwards counts only entries this page
            // added, since filtering may drop some.
            int hlCount = transactions.size();
            parseTransactions(resultString, expand);
            transactionCount = transactionCount + (transactions.size() - hlCount);
            // Each recursive call loads one page; recursion stops once 7 or more entries have been
            // added or no next page remains.
            if (transactionCount < 7 && hasNextPage()) {
                return fetchNextPage(codes, expand, hlCount);
            } else {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Appends to transactions, which must be non-null; currency must also be non-null. nextPage
     * changes only when the response has a meta object. A missing crypto-payments array throws
     * JSONException.
     */
    public final void parseTransactions(String value, String expand) throws JSONException  {
        JSONObject response = new JSONObject(value);

        JSONObject meta = response.optJSONObject("meta");
        if (meta != null)
            nextPage = meta.optString("next_page");


        JSONArray jTransactions = response.getJSONArray("crypto-payments");
        for (int cnt = 0; cnt < jTransactions.length(); cnt++) {
            Transaction trans = new Transaction();
            JSONObject jTransaction = jTransactions.getJSONObject(cnt);
            // Fields are mapped by the code as written: the entry id goes to email, account to
            // reference and the top-level tx_id to provider.
            trans.email = jTransaction.optString("id");
            trans.reference = jTransaction.optString("account");

            trans.provider = jTransaction.optString("tx_id");
            trans.type = jTransaction.optString("entry_type");
            // amount and fee_amount are parsed unconditionally. A missing or non-numeric value
            // gives "" or bad text, and the BigDecimal constructor then throws
            // NumberFormatException, ending the whole page. stripTrailingZeros turns "1.2500" into
            // 1.25.
            trans.amount = new BigDecimal(jTransaction.optString("amount")).stripTrailingZeros();
            trans.transactionCode = jTransaction.optString("status");
            trans.fee = new BigDecimal(jTransaction.optString("fee_amount")).stripTrailingZeros();
            if (!isFieldMissing(jTransaction, "posted_amount"))
                new BigDecimal(jTransaction.optString("posted_amount")).stripTrailingZeros();

            // running_balance is stored only when it is present, non-empty and not the text null.
            if (!isFieldMissing(jTransaction, "running_balance"))
                trans.netAmount = new BigDecimal(jTransaction.optString("running_balance")).stripTrailingZeros();

            // The raw created_at text is kept in description. If the date fails to parse, the
            // error is printed, date stays unset and the entry is still kept.
            String createdAt = trans.description = jTransaction.optString("created_at");
            try {
                trans.date = WalletUtils.parseIsoDate(createdAt);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String paymentType = jTransaction.optString("user_comment");
            trans.walletAddress = jTransaction.optString("target_address");
            String messageScope = jTransaction.optString("message_scope");
            trans.note = jTransaction.optString("message");
            trans.currency = jTransaction.optString("currency");
            // is_internal defaults to true when the key is absent.
            boolean isInternal = jTransaction.optBoolean("is_internal", true);
            trans.incomingFlag = isInternal;
            /** reference stuff  */
            JSONObject jReference = jTransaction.optJSONObject("reference");
            // The reference branches below are exclusive and the first match wins: red envelope,
            // merchant settlement with a sender name, payment request id, outgoing invoice
            // payment, then an order id.
            if (jReference != null) {
                trans.extra = jReference.optString("external_tx_url");
                String reason = jReference.optString("reason_code");
                String senderAddress = jReference.optString("sender_name");
                String prId = jReference.optString("payment_request_id");
                String targetEmail = jReference.optString("target_name");
                String receiverEmail = jReference.optString("receiver_name");
                String invoiceId = jReference.optString("invoice_id");

                if (reason.equals("red_envelope")) {
                    RedEnvelopeItem redEnvelopeItem = new RedEnvelopeItem();
                    redEnvelopeItem.title = jReference.optString("red_envelope_redemption_id");
                    redEnvelopeItem.senderName = jReference.optString("sender_name");
                    trans.paymentType = redEnvelopeItem;
                } else  if (reason.equals("merchant_settlement") && !TextUtils.isEmpty(senderAddress)) {
                trans.counterpartyDisplayName = senderAddress;
                } else if (prId != null && !prId.trim().isEmpty() && !prId.equals("null")) {
                    PaymentRequest pr = new PaymentRequest();
                    pr.id = prId;
                    pr.amount = trans.amount;
                    pr.payerEmail = jReference.optString("payer_email");
                    pr.payerContactInfoType = jReference.optString("payer_contact_info_type");
                    pr.payerContactInfo = jReference.optString("payer_contact_info");
                    pr.senderName = jReference.optString("sender_name");
                    pr.requesterName = jReference.optString("requester_name");
                    pr.invoice = jReference.optString("invoice_id");
                    trans.externalAccount = pr;
                    String txId = jReference.optString("tx_id");
                    // The reference's tx_id replaces the top-level one only when it carries a real
                    // value.
                    if (txId != null && !txId.trim().isEmpty() && !txId.trim().equalsIgnoreCase("null")) {
                        trans.provider = txId;
                    }
                } else if (trans.type.equals("outgoing")
                        && !TextUtils.isEmpty(receiverEmail)
                        && !TextUtils.isEmpty(invoiceId)
                        && !TextUtils.isEmpty(reason) && reason.equals("invoice_payment")) {
                    trans.counterpartyAccount = receiverEmail;
                } else {
                    String orderId = jReference.optString("order_id");

                    if (orderId != null && !orderId.trim().isEmpty() && !orderId.equals("null")) {
                        if (reason.equals("sell_order")) {
                            trans.confirmationCode = orderId;
                        } else if (reason.equals("buy_order")) {
                            trans.paymentCode = orderId;
                        }
                    }
                }
            }

            /** exchange stuff  */
            boolean exchangeFound = false;
            JSONObject jObject = jTransaction.optJSONObject("exchange");
            // All or nothing: if any getString key is missing, it throws and the empty catch
            // leaves exchangeFound false, so nothing is attached. created_at is stored in note and
            // rate is kept as text.
            if (jObject != null) {
                ExchangeRequest er = new ExchangeRequest();
                try {
                    String exchangeId = jObject.getString("id");
                    String sourceAccount = er.sourceAccount = jObject.getString("source_account");
                    String targetAccount = er.targetAccount = jObject.getString("target_account");
                    String sourceAmount = er.sourceAmount = jObject.getString("source_amount");
                    String targetAmount = er.targetAmount = jObject.getString("target_amount");
                    String sourceCurrency = er.sourceCurrency = jObject.optString("source_currency");
                    String targetCurrency = er.targetCurrency = jObject.optString("target_currency");

                    String status = jObject.getString("status");
                    String rate = er.rate = jObject.getString("rate");
                    String completedAt = er.note = jObject.getString("created_at");
                    er.reference = jObject.optString("quote_symbol");

                    exchangeFound = true;

                } catch (Exception ex) {

                }
                if (exchangeFound) {
                    trans.attachmentInfo = er;
                }
            }


            /** transfer stuff  */
            JSONObject jTransfer = jTransaction.optJSONObject("transfer");
            // route and transfer are read here but used only in the currency branches below.
            JSONObject jRoute = jTransaction.optJSONObject("route");
            JSONObject jMetadata = jTransaction.optJSONObject("metadata");
            // Metadata applies to every currency before filtering; non-blank original_* values
            // override the target address, counterparty and sender name.
            if (jMetadata != null) {
                String originalTargetAddress = jMetadata.optString("original_target_address");
                String originalSenderAddress = jMetadata.optString("original_sender_address");
                String senderName = jMetadata.optString("original_sender_name");
                if (originalTargetAddress != null && !originalTargetAddress.trim().equals("")) {
                    trans.walletAddress = originalTargetAddress;
                    trans.senderAccount = jMetadata.optString("original_target_address_type");
                }

                if (originalSenderAddress != null && !originalSenderAddress.trim().equals("") && !originalSenderAddress.trim().equalsIgnoreCase("null")) {
                    trans.counterparty = originalSenderAddress;
                    trans.referenceCode = jMetadata.optString("original_sender_address_type");
                }
                if (!TextUtils.isEmpty(senderName) && !senderName.trim().equalsIgnoreCase("null")) {
                    trans.providerName = senderName;
                }

            }

            // Filtering depends on currency. A comma-joined currency keeps every entry. BTC and
            // PBTC are filtered and enriched only when expand mentions both route and transfer,
            // and otherwise fall through to the last branch, which keeps every entry unchanged.
            if (currency.contains(",")) {
                // we are in multiwallet
                transactions.add(trans);
            } else if (expand != null && expand.contains("route") && expand.contains("transfer") && (currency.equals("PBTC") || currency.equals("BTC"))) {
                // For PBTC every entry is kept. Incoming entries take sender details from route,
                // and outgoing entries take target details from transfer.
                if (currency.equals("PBTC")) {
                    if (trans.type.equals("incoming")) {
                        if (jRoute != null) {
                            trans.hasAttachment = false;
                            String receivedFromAddress = jRoute.optString("original_sender_address");
                            if (receivedFromAddress != null && !receivedFromAddress.trim().isEmpty() && !receivedFromAddress.equals("null")) {
                                trans.counterparty = receivedFromAddress;
                                trans.referenceCode = jRoute.optString("original_sender_address_type");
                            }
                            trans.statusText = jRoute.optString("routed_payment");

                            String senderName = jRoute.optString("original_sender_name");
                            if (!TextUtils.isEmpty(senderName) && !senderName.trim().equalsIgnoreCase("null")) {
                                trans.providerName = jRoute.optString("original_sender_name");
                            }
                        }
                        transactions.add(trans);
                    } else if (trans.type.equals("outgoing")) {
                        if (jTransfer != null) {
                            trans.hasAttachment = false;
                            String receiverName = jTransfer.optString("original_target_name");
                            if (!TextUtils.isEmpty(receiverName) && !receiverName.trim().isEmpty() && !receiverName.equals("null")) {
                                // A receiver name already set, for example by the invoice payment
                                // branch, is not overwritten.
                                if (TextUtils.isEmpty(trans.counterpartyAccount)) {
                                    trans.counterpartyAccount = receiverName;
                                }
                            }

                            String sentToAddress = jTransfer.optString("original_target_address");
                            // An empty original_target_address falls back to the plain
                            // target_address; the address type is read from
                            // original_target_address_type in both cases.
                            if (sentToAddress != null && sentToAddress.isEmpty()) {
                                sentToAddress = jTransfer.optString("target_address");
                                trans.senderAccount = jTransfer.optString("original_target_address_type");
                            }
                            if (sentToAddress != null && !sentToAddress.trim().isEmpty() && !sentToAddress.equals("null")) {
                                trans.walletAddress = sentToAddress;
                                trans.senderAccount = jTransfer.optString("original_target_address_type");
                            }

                            trans.method = jTransfer.optString("payment");
                        }
                        transactions.add(trans);

                    } else {
                        transactions.add(trans);
                    }
                } else if (currency.equals("BTC")) {
                    if (trans.attachmentInfo == null) {
                        if (jRoute == null) {
                            if (jTransfer != null) {
                                String account = jTransfer.optString("account");
                                if (trans.reference.equals(account)) {
                                    // getJSONObject throws JSONException when the transfer has no
                                    // reference, which ends parsing of the page.
                                    JSONObject jjTransferReference = jTransfer.getJSONObject("reference");
                                    String privacy = jjTransferReference.optString("privacy");
                                    trans.note = jjTransferReference.optString("transfer_message");
                                    trans.counterparty = jTransfer.optString("original_sender_address");
                                    trans.referenceCode = jTransfer.optString("original_sender_address_type");
                                    trans.walletAddress = jTransfer.optString("original_target_address");
                                    trans.senderAccount = jTransfer.optString("original_target_address_type");

                                    String jReceiverName = jTransfer.optString("original_target_name");
                                    if (!TextUtils.isEmpty(jReceiverName) && !jReceiverName.trim().isEmpty() && !jReceiverName.equals("null")) {
                                        trans.counterpartyAccount = jReceiverName;
                                    }
                                    transactions.add(trans);

                                }
                            } else {
                                transactions.add(trans);
                            }
                        }

                    } else {
                        if (jRoute == null && jTransfer == null)
                            transactions.add(trans);
                    }
                }
            } else if (currency.equals("ETH") || currency.equals("USDC")) {
                if (jTransfer != null) {
                    JSONObject jjTransferReference = jTransfer.getJSONObject("reference");
                    if (jjTransferReference != null) {
                        String privacy = jjTransferReference.optString("privacy");
                        trans.note = jjTransferReference.optString("transfer_message");
                    }
                    trans.counterparty = jTransfer.optString("original_sender_address");
                    trans.referenceCode = jTransfer.optString("original_sender_address_type");
                    trans.walletAddress = jTransfer.optString("original_target_address");
                    trans.senderAccount = jTransfer.optString("original_target_address_type");

                    String jReceiverName = jTransfer.optString("original_target_name");
                    if (!TextUtils.isEmpty(jReceiverName) && !jReceiverName.trim().isEmpty() && !jReceiverName.equals("null")) {
                        trans.counterpartyAccount = jReceiverName;
                    }
                }
                transactions.add(trans);
            } else if (currency.equals("BCH") || currency.equals("XRP")) {
                if (jTransfer != null) {
                    JSONObject jjTransferReference = jTransfer.getJSONObject("reference");
                    if (jjTransferReference != null) {
                        String privacy = jjTransferReference.optString("privacy");
                        trans.note = jjTransferReference.optString("transfer_message");
                    }
                    trans.counterparty = jTransfer.optString("original_sender_address");
                    trans.referenceCode = jTransfer.optString("original_sender_address_type");
                    trans.walletAddress = jTransfer.optString("original_target_address");
                    trans.senderAccount = jTransfer.optString("original_target_address_type");

                    String jReceiverName = jTransfer.optString("original_target_name");
                    if (!TextUtils.isEmpty(jReceiverName) && !jReceiverName.trim().isEmpty() && !jReceiverName.equals("null")) {
                        trans.counterpartyAccount = jReceiverName;
                    }
                }
                transactions.add(trans);
            } else {
                transactions.add(trans);
            }
        }
    }

    /**
     * Treats an absent key, an empty value and the text null as missing; for example {"x": null}
     * counts as missing because optString returns "null".
     */
    public final boolean isFieldMissing(JSONObject jObject, String name) {
        if (android.text.TextUtils.isEmpty(jObject.optString(name)) || jObject.optString(name).equals("null")) {
            return true;
        } else
            return false;
    }


    /**
     * Returns false without reporting on any network or JSON error, including a route without
     * stock_address. If no route matches, it reports an empty value and still saves the current
     * monitoredAddress, which may be "", before returning true.
     */
    public boolean fetchMonitoredAddress(Context context) {
        try {
            String routesResult = HttpClient.getText(
                    "https://api.wallet.example/v3/crypto-routes/",
                    AppSession.getInstance().getToken(context));

            JSONObject jResult = new JSONObject(routesResult);
            JSONArray jCryptoRoutes = jResult.getJSONArray("crypto-routes");

            // get from crypto-routes
            for (int cnt = 0; cnt < jCryptoRoutes.length(); cnt++) {
                JSONObject jCryptoRoute = jCryptoRoutes.getJSONObject(cnt);
                String stockAddress = jCryptoRoute.getString("stock_address");
                // Matches on exact equality with this wallet's address; the first matching route
                // wins and is saved straight away.
                if (stockAddress.equals(address)) {
                    monitoredAddress = jCryptoRoute.getString("monitored_address");
                    prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("MONITORED_ADDRESS", this.monitoredAddress);
                    editor.commit();

                    return true;
                }
            }

            if (this.monitoredAddress == null || this.monitoredAddress.equals(""))
                WalletUtils.reportMessage("Wallet: monitored_address empty");

            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MONITORED_ADDRESS", this.monitoredAddress);
            editor.commit();

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
