/*
 * Keeps one crypto account's id, balance, deposit address, monitored address and payment history
 * for a currency, caching id, balance and both addresses in a private SharedPreferences file named
 * by a fixed prefix plus the currency code. The getters read that cache only while the in-memory
 * field is blank or zero, whereas refreshAccount and refreshMonitoredAddress fetch from the API
 * and write the cache back. loadPayments resets entries and parses the first page, and
 * parsePayments records the next-page cursor that loadMorePayments then follows, so loadPayments
 * must run first. The wallet's own currency field decides which parsed payments parsePayments
 * keeps.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelopeRedemption;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

public class Wallet implements Serializable {
    /**
     * Both balances start at zero; refreshAccount sets them with trailing zeros stripped, so a
     * server value of "0.50000000" becomes 0.5.
     */
    public BigDecimal balance, pendingBalance;
    public String currency;
    public String name;
    public boolean primary;
    public String address;
    /**
     * Private copy of the routed address, filled from the cache by getMonitoredAddress or from the
     * API by refreshMonitoredAddress.
     */
    private String monitoredAddress;
    public String walletId;
    /**
     * Paging cursor taken from the response's meta.next_page; hasNextPage treats null, blank and
     * the text "null" as the end of the list.
     */
    private String nextPage;
    /**
     * Null until loadPayments creates it; parsePayments and loadMorePayments only append to it.
     */
    public LinkedList<WalletEntry> entries;
    /**
     * Keys inside the per-currency preferences file; pendingBalance and name are never stored
     * under any key.
     */
    private final String balanceKey = "BALANCE";
    private final String addressKey = "ADDRESS";
    private final String monitoredAddressKey = "MONITORED_ADDRESS";
    private final String idKey = "ID";
    /**
     * Not serialized, and reassigned by every method that touches preferences, so after
     * deserialization it stays null until one of them runs with a Context.
     */
    public transient SharedPreferences prefs;
    /**
     * Set only when refreshAccount catches an ErrorResponseException; every other failure leaves
     * these unchanged.
     */
    private int errorCode;
    private String errorMessage;

    /**
     * Starts as a primary wallet with empty strings and zero balances, which makes each getter
     * fall back to the cached preferences on first use.
     */
    public Wallet(String _currency) {
        walletId = "";
        name = "";
        currency = _currency;
        balance = new BigDecimal("0");
        pendingBalance = new BigDecimal("0");
        address = "";
        monitoredAddress = "";
        primary = true;
    }

    // Same as Wallet(String) but creates a non-primary wallet
    public Wallet(String _currency, byte secondary) {
        // The byte argument's value is ignored; only passing it selects this overload and so
        // primary = false.
        walletId = "";
        name = "";
        currency = _currency;
        balance = new BigDecimal("0");
        pendingBalance = new BigDecimal("0");
        address = "";
        monitoredAddress = "";
        primary = false;
    }

    public final boolean hasNextPage() {
        // Example: a cursor of " null " trims to "null" and counts as no next page, the same as an
        // empty string or a missing cursor.
        if (nextPage != null && !nextPage.trim().equals("") && !nextPage.trim().equals("null"))
            return true;
        else
            return false;
    }

    public final String getWalletId(Context context) {
        // Lazy load: a blank id is read from the cache, defaulting to "" when nothing was ever
        // stored.
        if(walletId == null || walletId.trim().equals("")) {
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            walletId = prefs.getString(idKey, "");
        }
        return walletId;
    }

    public final BigDecimal getBalance(Context context) {
        // A zero balance counts as not loaded, so a real zero balance rereads the cache on every
        // call; a stored value that is not a number makes the BigDecimal constructor throw
        // NumberFormatException.
        if(balance == null || balance.compareTo(BigDecimal.ZERO) == 0) {
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            balance = new BigDecimal(prefs.getString(balanceKey, "0"));
        }
        return balance;
    }

    public final String getAddress(Context context) {
        // Address must be non-null here; the constructors set it to "" and refreshAccount sets it
        // with optString.
        if(address.equals("")) {
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            address = prefs.getString(addressKey, "");
        }
        return address;
    }

    public final String getMonitoredAddress(Context context) {
        // Same lazy pattern as getAddress; the value is cached only by refreshMonitoredAddress.
        if(monitoredAddress.equals("")) {
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            monitoredAddress = prefs.getString(monitoredAddressKey, "");
        }
        return monitoredAddress;
    }

    /**
     * Fetches the accounts for this currency and copies the first one into the fields and the
     * cache. It returns true even when the list is empty, in which case nothing changes.
     */
    public final boolean refreshAccount(Context context) {
        try {
            String encodedCurrency = "?currency=" + currency;
            String url = "https://api.wallet.example/v3/crypto-accounts/" + encodedCurrency;
            String loadAccountRes = ApiClient.get(url, AppSession.getInstance().token);
            JSONObject loadAccountResObj = new JSONObject(loadAccountRes);
            JSONArray accounts = loadAccountResObj.getJSONArray("crypto-accounts");
            if (accounts.length() > 0) {
                prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                JSONObject wallet = accounts.getJSONObject(0);
                walletId = wallet.optString("id");
                name = wallet.optString("name");
                // The currency is replaced by the server's value, but the preferences file was
                // already chosen with the old currency, so this save still goes to the old file.
                currency = wallet.optString("currency");
                balance = new BigDecimal(wallet.optString("balance")).stripTrailingZeros();
                pendingBalance = new BigDecimal(wallet.optString("pending_balance")).stripTrailingZeros();
                address = wallet.optString("default_address");
                editor.putString(addressKey, address);
                // Stores the raw balance string, not the stripped BigDecimal; getBalance parses it
                // back.
                editor.putString(balanceKey, wallet.optString("balance"));
                editor.putString(idKey, walletId);
                // commit writes synchronously, so the cache is on disk before true is returned.
                editor.commit();
            }
            return true;
        } catch (ErrorResponseException e) {
            errorCode = e.getStatusCode();
            errorMessage = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return false;
    }

    /**
     * Removes every key in this currency's file, but the in-memory fields keep their values, so
     * the getters return them until a field becomes blank or zero again.
     */
    public final void clearPrefs(Context context) {
        prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * The currency parameter shadows the field and only shapes the query; filtering in
     * parsePayments uses the field. Example: "BTC" and "route,transfer" give
     * "?currency=BTC&expand=route,transfer"; a null currency gives "?expand=route,transfer".
     */
    public final boolean loadPayments(String currency, String expand) {
        try {
            String currencyQuery = "";
            if (currency != null) {
                currencyQuery = "?currency=" + currency;
            }
            if (currency != null) {
                currencyQuery += "&expand=";
            } else {
                currencyQuery += "?expand=";
            }
            currencyQuery += expand;
            String url = "https://api.wallet.example/v1/crypto-payments/" + currencyQuery;
            String response = ApiClient.get(url, AppSession.getInstance().token);
            // Starting a new list here discards any earlier pages, so each call reloads from page
            // one.
            entries = new LinkedList<WalletEntry>();
            // Expand must be non-null here, because parsePayments calls contains on it.
            parsePayments(response, expand);
            // Fewer than five kept entries with more pages left hands off to loadMorePayments,
            // whose result becomes this method's result.
            if ((entries.size() < 5) && hasNextPage()) {
                int prevSize = entries.size();
                return loadMorePayments(currency, expand);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Turns one page into WalletEntry objects and appends only those that pass the currency
     * filter; a parsing exception stops the page part-way, so entries already appended stay.
     */
    private void parsePayments(String resp, String expand) throws Exception {
        JSONObject responseObj = new JSONObject(resp);
        JSONObject responseMeta = responseObj.optJSONObject("meta");
        if (responseMeta != null) {
            // The cursor changes only when meta is present; a page without meta leaves the
            // previous cursor in place.
            nextPage = responseMeta.optString("next_page");
        }
        JSONArray payments = responseObj.getJSONArray("crypto-payments");
        WalletEntry entry;
        for (int j = 0; j < payments.length(); j++) {
            entry = new WalletEntry();
            JSONObject paymentJson = payments.getJSONObject(j);
            entry.currencyTransactionId = paymentJson.optString("id");
            entry.account = paymentJson.optString("account");
            entry.txId = paymentJson.optString("tx_id");
            entry.entryType = paymentJson.optString("entry_type");
            // optString returns "" for a missing amount, and new BigDecimal("") throws, so a
            // payment without amount or fee_amount ends parsing of the page.
            entry.amount = new BigDecimal(paymentJson.optString("amount")).stripTrailingZeros();
            entry.status = paymentJson.optString("status");
            entry.feeAmount = new BigDecimal(paymentJson.optString("fee_amount")).stripTrailingZeros();

            // A missing posted_amount and a JSON null, which optString renders as "null", both
            // leave postedAmount null.
            if (!TextUtils.isEmpty(paymentJson.optString("posted_amount")) && !paymentJson.optString("posted_amount").equals("null")) {
                entry.postedAmount = new BigDecimal(paymentJson.optString("posted_amount")).stripTrailingZeros();
            }

            entry.setCreatedAt(paymentJson.optString("created_at"));
            entry.userComment = paymentJson.optString("user_comment");
            entry.targetAddress = paymentJson.optString("target_address");
            entry.messageScope = paymentJson.optString("message_scope");
            entry.message = paymentJson.optString("message");
            entry.currency = paymentJson.optString("currency");
            // A payment without is_internal is treated as internal.
            entry.internal = paymentJson.optBoolean("is_internal", true);
            
            JSONObject reference = paymentJson.optJSONObject("reference"); //reference
            if (reference != null) {
                entry.externalTxUrl = reference.optString("external_tx_url");
                String reasonCode = reference.optString("reason_code");
                //payment request info
                String requestId = reference.optString("payment_request_id");
                // A red-envelope reason wins over a payment request id, and an order id is kept
                // only when no request id is present and the reason is sell_order.
                if (reasonCode.equals("red_envelope")) {
                    RedEnvelopeRedemption redeemedRed = new RedEnvelopeRedemption();
                    redeemedRed.id = reference.optString("red_envelope_redemption_id");
                    redeemedRed.senderName = reference.optString("sender_name");
                    entry.redEnvelopeRedemption = redeemedRed;
                } else if (requestId != null && !requestId.trim().isEmpty() && !requestId.equals("null")) {
                    PaymentRequest paymentRequest = new PaymentRequest();
                    paymentRequest.id = requestId;
                    paymentRequest.amount = entry.amount;
                    paymentRequest.payerEmail = reference.optString("payer_email");
                    paymentRequest.payerContactInfoType = reference.optString("payer_contact_info_type");
                    paymentRequest.payerContactInfo = reference.optString("payer_contact_info");
                    paymentRequest.senderName = reference.optString("sender_name");
                    paymentRequest.requesterName = reference.optString("requester_name");
                    paymentRequest.invoice = reference.optString("invoice_id");
                    entry.paymentRequest = paymentRequest;
                    // For payment requests the reference's tx_id overrides the payment's own
                    // tx_id, but only when it is non-blank and not "null".
                    String txId = reference.optString("tx_id");
                    if (txId != null && !txId.trim().isEmpty() && !txId.trim().equalsIgnoreCase("null"))
                        entry.txId = txId;
                } else {
                    String orderId = reference.optString("order_id");
                    if (orderId != null && !orderId.trim().isEmpty() && !orderId.equals("null")) {
                        if (reasonCode.equals("sell_order")) {
                            entry.orderId = orderId;
                        }
                    }
                }
            }
            JSONObject exchangeJson = paymentJson.optJSONObject("exchange"); //exchange
            if (exchangeJson != null) {
                CryptoExchange exchange = new CryptoExchange();
                // The exchange is attached only if loadFromJson reports success, so a partial
                // exchange leaves the field null.
                if (exchange.loadFromJson(exchangeJson))
                    entry.exchange = exchange;
            }
            JSONObject transfer = paymentJson.optJSONObject("transfer");
            JSONObject route = paymentJson.optJSONObject("route");
            //metadata
            JSONObject metaData = paymentJson.optJSONObject("metadata");
            // Metadata overrides the top-level target address and adds sender details; the sender
            // address and name are skipped when they read "null".
            if (metaData != null){
                String originalTargetAddress = metaData.optString("original_target_address");
                String originalSenderAddress = metaData.optString("original_sender_address");
                String originalSenderName = metaData.optString("original_sender_name");
                if (originalTargetAddress != null && !originalTargetAddress.trim().equals("")) {
                    entry.targetAddress = originalTargetAddress;
                    entry.targetAddressType = metaData.optString("original_target_address_type");
                }
                if (originalSenderAddress != null && !originalSenderAddress.trim().equals("") && !originalSenderAddress.trim().equalsIgnoreCase("null")) {
                    entry.senderAddress = originalSenderAddress;
                    entry.senderAddressType = metaData.optString("original_sender_address_type");
                }
                if(!org.apache.http.util.TextUtils.isEmpty(originalSenderName) && !originalSenderName.trim().equalsIgnoreCase("null"))
                    entry.senderName = originalSenderName;
            }
            // Detailed filtering runs only for a single currency of PBTC or BTC when expand asks
            // for both route and transfer. Example: a wallet currency of "BTC,ETH" skips every
            // branch but the last and keeps all entries, and so does BTC without "route" in
            // expand.
            if (!this.currency.contains(",") && expand.contains("route") && expand.contains("transfer")
                    && (this.currency.equals("PBTC") || this.currency.equals("BTC"))) {
                // For PBTC every entry is kept; route enriches incoming entries, transfer enriches
                // outgoing ones, and either one marks the entry as not direct.
                if (this.currency.equals("PBTC")) {
                    if (entry.entryType.equals("incoming")) {
                        if (route != null) {
                            entry.direct = false;
                            String senderAddress = route.optString("original_sender_address");
                            if (senderAddress != null && !senderAddress.trim().isEmpty() && !senderAddress.equals("null")) {
                                entry.senderAddress = senderAddress;
                                entry.senderAddressType = route.optString("original_sender_address_type");
                            }
                            entry.routedPayment = route.optString("routed_payment");
                            String originalSenderName = route.optString("original_sender_name");
                            if(!org.apache.http.util.TextUtils.isEmpty(originalSenderName) && !originalSenderName.trim().equalsIgnoreCase("null"))
                                entry.senderName = route.optString("original_sender_name");
                        }
                        entries.add(entry);
                    } else if (entry.entryType.equals("outgoing")) {
                        if (transfer != null) {
                            entry.direct = false;
                            String originalTargetName = transfer.optString("original_target_name");
                            if (!org.apache.http.util.TextUtils.isEmpty(originalTargetName) && !originalTargetName.trim().isEmpty() && !originalTargetName.equals("null"))
                                entry.targetName = originalTargetName;
                            String targetAddress = transfer.optString("original_target_address");
                            // An empty original target address falls back to the plain
                            // target_address; the result replaces the entry's target only if it is
                            // non-blank and not "null".
                            if (targetAddress != null && targetAddress.isEmpty()) {
                                targetAddress = transfer.optString("target_address");
                                entry.targetAddressType = transfer.optString("original_target_address_type");
                            }
                            if(targetAddress != null && !targetAddress.trim().isEmpty() && !targetAddress.equals("null")) {
                                entry.targetAddress = targetAddress;
                                entry.targetAddressType = transfer.optString("original_target_address_type");
                            }
                            entry.transferPayment = transfer.optString("payment");
                        }
                        entries.add(entry);
                    } else {
                        // entry type is neither incoming nor outgoing
                        entries.add(entry);
                    }
                } else if (this.currency.equals("BTC")) {
                    // For BTC, entries without an exchange are dropped when a route is present,
                    // and with a transfer are kept only if the transfer's account matches the
                    // entry's. Entries with an exchange are kept only when there is neither route
                    // nor transfer.
                    if (entry.exchange == null) {
                        if (route == null) {
                            if (transfer != null) {
                                String acct = transfer.optString("account");
                                if (entry.account.equals(acct)) {
                                    // getJSONObject requires the transfer reference, so a matching
                                    // transfer without one throws and ends the page.
                                    JSONObject transferReference = transfer.getJSONObject("reference");
                                    entry.messageScope = transferReference.optString("privacy");
                                    entry.message = transferReference.optString("transfer_message");
                                    entry.senderAddress = transfer.optString("original_sender_address");
                                    entry.senderAddressType = transfer.optString("original_sender_address_type");
                                    entry.targetAddress = transfer.optString("original_target_address");
                                    entry.targetAddressType = transfer.optString("original_target_address_type");
                                    String originalTargetName = transfer.optString("original_target_name");
                                    if (!org.apache.http.util.TextUtils.isEmpty(originalTargetName) && !originalTargetName.trim().isEmpty() && !originalTargetName.equals("null"))
                                        entry.targetName = originalTargetName;
                                    entries.add(entry);
                                }
                            } else {
                                entries.add(entry);
                            }
                        }
                    } else if (route == null && transfer == null) {
                        entries.add(entry);
                    }
                }
            } else if (this.currency.equals("ETH")) {
                if (transfer != null) {
                    JSONObject transferReference = transfer.optJSONObject("reference");
                    if (transferReference != null) {
                        entry.messageScope = transferReference.optString("privacy");
                        entry.message = transferReference.optString("transfer_message");
                    }
                    entry.senderAddress = transfer.optString("original_sender_address");
                    entry.senderAddressType = transfer.optString("original_sender_address_type");
                    entry.targetAddress = transfer.optString("original_target_address");
                    entry.targetAddressType = transfer.optString("original_target_address_type");
                    String originalTargetName = transfer.optString("original_target_name");
                    if (!org.apache.http.util.TextUtils.isEmpty(originalTargetName) && !originalTargetName.trim().isEmpty() && !originalTargetName.equals("null"))
                        entry.targetName = originalTargetName;
                }
                entries.add(entry);
            } else if(!this.currency.equals("BCH")) {
                entries.add(entry);
            }
        }
    }

    /**
     * Returns false without a request when no cursor is left, which also holds before loadPayments
     * has parsed a page.
     */
    public final boolean loadMorePayments(String currency, String expand) {
        if (hasNextPage()) {
            try {
                String currencyQuery = "";
                if (currency != null) {
                    // Builds for example "?page=<next_page>&currency=BTC&expand=route,transfer";
                    // expand is only sent together with a currency.
                    currencyQuery = "&currency=" + currency;
                }
                if (expand != null) {
                    if (currency != null) {
                        currencyQuery += ("&expand=" + expand);
                    }
                }
                // The page cursor always leads the query, so currency and expand are appended with
                // '&'.
                String url = "https://api.wallet.example/v1/crypto-payments/?page=" + nextPage + currencyQuery;
                String response = ApiClient.get(url, AppSession.getInstance().token);
                int prevSize = entries.size();
                parsePayments(response, expand);
                // Only entries that survived the filter count, so pages that are filtered away
                // entirely still lead to the next page.
                int additionalPayments = entries.size() - prevSize;
                // Fewer than three new entries with a cursor left fetches the next page
                // recursively, one request per level, until at least three arrive or the pages run
                // out.
                if (additionalPayments < 3 && hasNextPage())
                    return loadMorePayments(currency, expand);
                return true;
            } catch (Exception e) {
                // The exception is swallowed; pages parsed before the failure stay in entries.
                return false;
            }
        }
        return false;
    }

    /**
     * Finds the route whose stock_address equals this.address, so the address must be loaded first
     * by refreshAccount or getAddress. When no route matches, it asks the init action to get or
     * create one for this currency. Both paths cache monitored_address.
     */
    public final boolean refreshMonitoredAddress(Context context) {
        boolean success = true;
        try {
            // The list request takes its token from getToken(context), while the init request
            // below uses the session's token field.
            String getMonitoredAddressesRes = ApiClient.get("https://api.wallet.example/v3/crypto-routes/", AppSession.getInstance().getToken(context));
            JSONArray monitoredAddresses = new JSONObject(getMonitoredAddressesRes).getJSONArray("crypto-routes");
            JSONObject monitoredAddressJson;
            String stockAddress;
            for (int i = 0; i < monitoredAddresses.length(); i++) {
                monitoredAddressJson = monitoredAddresses.getJSONObject(i);
                // getString throws if a route lacks stock_address, which fails the whole refresh
                // and returns false.
                stockAddress = monitoredAddressJson.getString("stock_address");
                if (stockAddress.equals(this.address)) {
                    this.monitoredAddress = monitoredAddressJson.getString("monitored_address");
                    prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(monitoredAddressKey, monitoredAddress);
                    editor.commit();
                    return success;
                }
            }

            String getOrCreateAddressUrl = "https://api.wallet.example/v1/crypto-accounts/actions/init?currency=" + currency;
            // The POST sends no body parameters and no extra headers; the response carries a
            // single crypto-route object.
            String getOrCreateAddressRes = ApiClient.post(getOrCreateAddressUrl, (List) null, AppSession.getInstance().token, (List) null);
            JSONObject addressJson = new JSONObject(getOrCreateAddressRes);
            monitoredAddressJson = addressJson.getJSONObject("crypto-route");
            this.monitoredAddress = monitoredAddressJson.getString("monitored_address");
            prefs = context.getSharedPreferences("com.braletix.asia.coinslibrary.WALLET_PREFS" + currency, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(monitoredAddressKey, monitoredAddress);
            editor.commit();
        } catch (Exception e) {
            // Any failure, including network and JSON errors, is reported only as false.
            success = false;
        }
        return success;
    }
}
