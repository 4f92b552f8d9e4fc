/*
 * Represents one wallet transaction in the merged history and turns its fields into display text.
 * getAction builds an HTML-tagged sentence from the direction in type, the external account, and
 * the counterparty and provider fields. Along the way it uses helper predicates that match fields
 * against the fixed support and domain lists. The preissued predicates apply only to BCH, XRP, ETH
 * and USDC and check either a fixed preissued address or the flagged field. The currency helpers
 * map the PBTC and CLP codes to their display forms.
 */
package app.account;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.util.TextUtils;

import app.redenvelope.RedEnvelopeItem;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import app.util.StringUtil;
import app.mobile.core.account.AppSession;
import app.auth.ExchangeDetails;
import wallet.util.WalletUtils;

public class Transaction implements Serializable, HistoryItem {

    public Date date;
    public BigDecimal amount;
    public BigDecimal netAmount;
    public BigDecimal fee;
    public PaymentRequest externalAccount;
    public RedEnvelopeItem paymentType;
    public String email;
    public String description;
    public String note;
    public String currency;
    public String type;
    public String provider;
    public String providerName;
    public String counterparty;
    public String counterpartyName;

    public String counterpartyDisplayName;
    public String counterpartyAccount;
    public String method;
    public String extra;
    public String referenceCode;
    public String senderAccount;
    public String walletAddress;
    public String reference;
    public ExchangeRequest attachmentInfo;

    public String paymentCode;
    public String confirmationCode;
    public String transactionCode;

    public boolean flagged = false;

    public String statusText;

    /**
     * Compared as exact strings against walletAddress by isOpsAccount.
     */
    public static String[] SUPPORT_EMAILS = { "ops@exchange.example", "ops+holding@exchange.example", "ops+cashpartner@exchange.example" };
    /**
     * Matched against the lower-cased providerName and counterpartyAccount, so the entries must
     * stay lower case.
     */
    public static String[] ALLOWED_DOMAINS = { "exchange", "exchange.example" };

    /**
     * These are instance fields; type is compared with them case-insensitively in getAction but
     * exactly in isIncomingCoinsTransfer.
     */
    public String INCOMING = "incoming";
    public String OUTGOING = "outgoing";
    public boolean incomingFlag;
    public boolean hasAttachment = true;


    public String getEmail() {
        return counterparty;
    }

    public String getReference() {
        return referenceCode;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    public PaymentRequest getExternalAccount() {
        return externalAccount;
    }

    public RedEnvelopeItem getPaymentType() {
        return paymentType;
    }

    @Override
    public String getDisplayAmount(Context context) {
        String currencySymbol;
        // A transaction whose reference matches the session's PBTC wallet id gets the same symbol
        // as a PBTC currency; reference must be non-null whenever a context is passed.
        if ((context != null) && reference.equals(AppSession.getInstance().getPbtcWallet().getId(context))) {
            currencySymbol = "\u20b1";
        } else if ((this.currency != null) && this.currency.equals("PBTC")) {
            currencySymbol = "\u20b1";
        } else {
            // Otherwise the raw currency code is the prefix, followed by the plain amount, e.g.
            // "BTC 0.5".
            currencySymbol = this.currency;
        }
        return StringUtil.concatBuilder(currencySymbol, " ").append(this.amount.toPlainString()).toString();
    }

    @Override
    public int compareTo(HistoryItem other) {
        // Sorts by date alone; buildList drops undated entries before it sorts.
        return this.date.compareTo(other.getDate());
    }

    @Override
    public String getAction() {
        String result;
        String counterparty;
        boolean hasExternalAccount = this.externalAccount != null;
        // For incoming rows, an external account produces "You charged" with its display name, or
        // with providerName when that name is empty or the text "null". Otherwise a usable
        // counterparty selects a message from the display name, provider and account checks;
        // anything else reads as an external account.
        if (this.type.equalsIgnoreCase(INCOMING)) {
            counterparty = "";
            if (hasExternalAccount) {
                PaymentRequest accountRequest = this.externalAccount;
                String providerName;
                if ((accountRequest == null) || TextUtils.isEmpty(accountRequest.getDisplayName()) || this.externalAccount.getDisplayName().equals("null")) {
                    providerName = this.providerName;
                } else {
                    providerName = this.externalAccount.getDisplayName();
                }
                result = String.format("You charged <b>%s</b>", new Object[]{providerName});
                PaymentRequest paymentRequest = this.externalAccount;
                // the outcome of this check is not used
                TextUtils.isEmpty((paymentRequest != null) && !TextUtils.isEmpty(paymentRequest.message) ? this.externalAccount.message : counterparty);
            } else if ((this.counterparty != null) && !this.counterparty.trim().equals("") && !this.counterparty.trim().equalsIgnoreCase("null")) {
                if (!TextUtils.isEmpty(this.counterpartyDisplayName)) {
                    result = StringUtil.join(StringUtil.startBuilder("Received money from <b>"), this.counterpartyDisplayName, "</b>");
                } else if (!TextUtils.isEmpty(this.providerName)) {
                    // Preissued transfers that carry a payment code are shown as coming from an
                    // external account instead of naming the provider.
                    if (!isPreissuedWithName()) {
                        if (this.providerName.equals("CashPartner")) {
                            result = "Received funds from cash in";
                        } else if (isCoinsAccount()) {
                            result = "Received a payment";
                        } else {
                            String providerName = this.providerName;
                            String senderPaymentAccount = this.counterparty;
                            String referenceCode = this.referenceCode;
                            if (!TextUtils.isEmpty(providerName)) {
                                // the outcome of this check is not used
                                isCoinsAccount();
                            }
                            // appendDetail is false, so only the provider name fills the template;
                            // the counterparty and reference code are not appended.
                            result = formatMessage("Received money from <b>%s</b>", providerName, senderPaymentAccount, referenceCode, false);
                        }
                    } else {
                        result = "Received money from External Account";
                    }
                } else {
                    result = StringUtil.join(StringUtil.startBuilder("Received money from <b>"), this.counterparty, "</b>");
                }
            } else {
                result = "Received money from External Account";
            }
        } else if (this.type.equalsIgnoreCase(OUTGOING)) {
            // Outgoing rows name counterpartyAccount when there is no external account and it is
            // set, otherwise the wallet address; e.g. no external account and counterpartyAccount
            // "acct-1" gives "Sent money to <b>acct-1</b>".
            counterparty = (!hasExternalAccount) && !TextUtils.isEmpty(this.counterpartyAccount) ? this.counterpartyAccount : this.walletAddress;
            if (isPreissuedWithCode()) {
                result = "Sent money to External Account";
            } else {
                if (!TextUtils.isEmpty(this.counterpartyAccount)) {
                    // the outcome of this check is not used
                    isOpsAccount();
                }
                result = formatMessage("Sent money to <b>%s</b>", counterparty, this.walletAddress, this.senderAccount, false);
            }
        } else {
            // Any other type is shown verbatim as the action text.
            result = this.type;
        }
        return result;
    }

    /**
     * Fills the single %s with name. detail is appended after a blank line only when appendDetail
     * is true and accountType is "phone" or "email"; accountType must be non-null in that case.
     */
    public final String formatMessage(String template, String name, String detail, String accountType, boolean appendDetail) {
        String result = String.format(template, new Object[]{name});
        return (appendDetail && (accountType.equals("phone") || accountType.equals("email"))) ? StringUtil.concat(result, "\n\n", detail) : result;
    }

    /**
     * Maps PBTC to PHP and CLP to BITS for display; other codes pass through unchanged, and
     * currency must be non-null.
     */
    public String getCurrencyCode() {
        if (this.currency.equals("PBTC")) {
            return "PHP";
        }
        if (this.currency.equals("CLP")) {
            return "BITS";
        }
        return this.currency;
    }

    @Override
    public Date getDate() {
        return this.date;
    }

    public boolean isCoinsAccount() {
        // True when the counterparty ends with the fixed domain suffix, or when the lower-cased
        // provider name appears in ALLOWED_DOMAINS.
        return (this.counterparty != null && this.counterparty.endsWith("@exchange.example")) || (this.providerName != null && Arrays.asList(ALLOWED_DOMAINS).contains(this.providerName.toLowerCase()));
    }

    public boolean isOpsAccount() {
        return (this.walletAddress != null && Arrays.asList(SUPPORT_EMAILS).contains(this.walletAddress)) || (this.counterpartyAccount != null && Arrays.asList(ALLOWED_DOMAINS).contains(this.counterpartyAccount.toLowerCase()));
    }

    public boolean isIncomingCoinsTransfer() {
        // Requires type to equal INCOMING exactly, with case sensitivity, plus at least one of the
        // two codes and a match from isCoinsAccount.
        return (this.type != null && this.type.equals(this.INCOMING) && (!TextUtils.isEmpty(this.confirmationCode) || !TextUtils.isEmpty(this.paymentCode))) && isCoinsAccount();
    }

    public boolean isPreissuedNoName() {
        // All preissued checks first require a currency of BCH, XRP, ETH or USDC; this form and
        // the next match the counterparty field, while the flagged forms match walletAddress or
        // the flagged field.
        return (this.currency != null && (((this.currency.equals("BCH") || this.currency.equals("XRP")) || this.currency.equals("ETH")) || this.currency.equals("USDC"))) && this.counterparty != null && this.counterparty.equals("ops+preissued@exchange.example");
    }

    public boolean isPreissuedWithName() {
        // Same as isPreissuedNoName, plus a non-empty paymentCode.
        return (this.currency != null && (((this.currency.equals("BCH") || this.currency.equals("XRP")) || this.currency.equals("ETH")) || this.currency.equals("USDC"))) && this.counterparty != null && this.counterparty.equals("ops+preissued@exchange.example") && !TextUtils.isEmpty(this.paymentCode);
    }

    public boolean isPreissuedFlagged() {
        return (this.currency != null && (((this.currency.equals("BCH") || this.currency.equals("XRP")) || this.currency.equals("ETH")) || this.currency.equals("USDC"))) && (this.walletAddress != null && this.walletAddress.equals("ops+preissued@exchange.example") || this.flagged);
    }

    public boolean isPreissuedWithCode() {
        // Same as isPreissuedFlagged, plus a non-empty confirmationCode; getAction uses it to
        // replace the outgoing recipient with "External Account".
        return (this.currency != null && (((this.currency.equals("BCH") || this.currency.equals("XRP")) || this.currency.equals("ETH")) || this.currency.equals("USDC"))) && ((this.walletAddress != null && this.walletAddress.equals("ops+preissued@exchange.example") || this.flagged) && !TextUtils.isEmpty(this.confirmationCode));
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Prefers the payment code over the confirmation code, placing "#" before the value shortened
     * by truncateTo12; with neither set the tag is empty.
     */
    public String getAccountTag() {
        if (!TextUtils.isEmpty(this.paymentCode)) {
            return StringUtil.startBuilder("#").append(WalletUtils.truncateTo12(this.paymentCode)).toString();
        }
        if (!TextUtils.isEmpty(this.confirmationCode)) {
            return StringUtil.startBuilder("#").append(WalletUtils.truncateTo12(this.confirmationCode)).toString();
        }
        return "";
    }
}
