/*
 * Holds one payment from the crypto-payments API as a serializable record: Wallet.parsePayments
 * and fetchEntry fill its public fields from JSON, and the display methods turn them into
 * HTML-escaped descriptions and amount text. setCreatedAt parses the timestamp once into date,
 * which compareTo and getDate then use for sorting.
 */
package com.braletix.asia.coinslibrary;

import android.content.Context;

import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import com.braletix.asia.coinslibrary.redenvelopes.RedEnvelopeRedemption;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.DateParser;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;
import app.mobile.core.account.AppSession;

/**
 * Payment entry
 * 
 */
public class WalletEntry implements DatedItem, Serializable {
	
	public String currency;
	public String transferPayment, routedPayment; // payment of the transfer, payment of the route
	public RedEnvelopeRedemption redEnvelopeRedemption;
	/**
	 * Both parsers default this to true when is_internal is missing.
	 */
	public boolean internal;
	public String currencyTransactionId;
	public String account;
	public String txId;
	public String targetAddress, senderAddress, targetName, senderName; //to, from, to name, from name
	public String targetAddressType, senderAddressType;
	public String entryType, status, message; // entry_type, status, message
	public String orderId, note;
	public String externalTxUrl; //URL of transaction in external source
	public CryptoExchange exchange;
	public BigDecimal amount, feeAmount, postedAmount; //amount, fee_amount, posted_amount
	public String createdAt;
	/**
	 * Stays null when created_at cannot be parsed.
	 */
	public Date date;
	String userComment;
	public PaymentRequest paymentRequest;
	/**
	 * Compared case-insensitively with entryType in getDescription.
	 */
	private String incomingType = "incoming", outgoingType = "outgoing";
	/**
	 * Wallet.parsePayments sets this to false for PBTC entries enriched from a route or transfer;
	 * fetchEntry leaves it true.
	 */
	public boolean direct = true;
	/**
	 * Both parsers overwrite this default with optString, which yields "" when message_scope is
	 * absent.
	 */
	String messageScope = "private";

	/**
	 * Method for comparing two WalletEntries by date
	 */
	@Override
	public int compareTo(Object obj){
		// Sorts in ascending date order; the argument must be a DatedItem, and neither date may be
		// null, or the comparison throws.
		DatedItem pEntry = (DatedItem)obj;
		Date p = pEntry.getDate();
		return date.compareTo(p);
	}

	/**
	 * Method to set date when fetching from API
	 * 
	 * @param date			String date from API
	 */
	public final void setCreatedAt(String date) {
		createdAt = date;
		// The raw string stays in createdAt even when parsing fails, and date then keeps its
		// previous value.
		try {
			this.date = DateParser.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to give a readable description of the payment
	 *
	 * @return - a String describing the payment
	 */
	@Override
	public final String getDescription() {
		String description;
		// entryType must be non-null. An incoming entry shows the sender's name only when a valid
		// sender address exists, so a sender address of "null" gives "External Account" even if a
		// name is set.
		if(entryType.equalsIgnoreCase(incomingType)){
			if(senderAddress != null && !senderAddress.trim().equals("") && !senderAddress.trim().equalsIgnoreCase("null"))
				if(!TextUtils.isEmpty(senderName)){
					description = "Received money from <b>" + htmlText(senderName) + "</b>";
				} else{
					description = "Received money from <b>" + htmlText(senderAddress) + "</b>";
				}

			else
				description = "Received money from External Account";
		} else if(entryType.equalsIgnoreCase(outgoingType)){
			// The target name is used only when the entry is not tied to a payment request;
			// otherwise the address is shown. Either value is escaped and wrapped in bold tags, so
			// the result is meant for HTML rendering.
			description = (paymentRequest == null && !TextUtils.isEmpty(targetName)? targetName : targetAddress);
			description = "Sent money to <b>" + htmlText(description) + "</b>";
		} else {
			// Entry types other than incoming and outgoing are shown as the raw type text.
			description = entryType;
		}
		return description;
	}

	private static String htmlText(String text) {
		// Passes null through unchanged and escapes HTML special characters in anything else.
		return text == null ? null : android.text.TextUtils.htmlEncode(text);
	}
	
	/**
	 * Method to give a readable string of the payment's amount
	 * 
	 * @return - a readable String of the amount, with the peso sign if it belongs to the peso wallet
	 */
	@Override
	public final String getDisplayAmount(Context context) {
		String currency = "";
		// Entries belonging to the session's PBTC wallet show the peso sign; all others show their
		// currency code.
		if(this.account.equals(AppSession.getInstance().getPbtcWallet().getId(context))) {
			currency = "\u20B1";
		}
		else {
			currency = this.currency;
		}
		// toPlainString avoids exponent notation: 100.00 with trailing zeros stripped is 1E+2 and
		// prints as "100".
		return currency + " " + amount.toPlainString();
	}

	/**
	 * Method to give payment's proper currency
	 * 
	 * @return - PHP for PBTC, BITS for CLP, otherwise the currency as is
	 */
	public final String getDisplayCurrency() {
		String currency = this.currency;
		// currency must be non-null here, since equals is called on it.
		if(this.currency.equals("PBTC")) currency = "PHP";
		else if(this.currency.equals("CLP")) currency = "BITS";			
		else {
			currency = this.currency;
		}
		return currency;
	}
	
	/**
	 * Method for fetching WalletEntry from API
	 * 
	 * @param id					String, id of payment
	 * @param context 				Context
	 * @return WalletEntry - the fetched payment, null on failure
	 */
	public static WalletEntry fetchEntry(String id, Context context) {
		// Loads a single payment and fills the same base, reference, exchange and metadata fields
		// as Wallet.parsePayments. It reads no route, transfer or external_tx_url, never overrides
		// tx_id from the reference, and takes the target name rather than the sender name from
		// metadata. Any exception is logged and yields null.
		try{
			String url = "https://api.wallet.example/v1/crypto-payments/" + id + "/";
			String response = ApiClient.get(url, AppSession.getInstance().getToken(context));
			WalletEntry entry = new WalletEntry();
			JSONObject obj = new JSONObject(response);
			// The single payment comes wrapped under "crypto-payment"; a missing key throws and
			// the method returns null.
			obj = obj.getJSONObject("crypto-payment");
			
			entry.currencyTransactionId = obj.optString("id");
			entry.account = obj.optString("account");
			entry.txId = obj.optString("tx_id");
			entry.entryType = obj.optString("entry_type");
			// As in parsePayments, a missing amount or fee_amount makes new BigDecimal("") throw,
			// so the whole fetch returns null.
			entry.amount = new BigDecimal(obj.optString("amount")).stripTrailingZeros();
			entry.status = obj.optString("status");
			entry.feeAmount = new BigDecimal(obj.optString("fee_amount")).stripTrailingZeros();

			if(!android.text.TextUtils.isEmpty(obj.optString("posted_amount")) && !obj.optString("posted_amount").equals("null")) {
				entry.postedAmount = new BigDecimal(obj.optString("posted_amount")).stripTrailingZeros();
			}
			
			entry.setCreatedAt(obj.optString("created_at"));
			entry.userComment = obj.optString("user_comment");
			entry.targetAddress = obj.optString("target_address");
			entry.messageScope = obj.optString("message_scope");
			entry.message = obj.optString("message");
			entry.currency = obj.optString("currency");
			entry.internal = obj.optBoolean("is_internal", true);
			
			JSONObject reference = obj.optJSONObject("reference"); //reference
			if (reference != null) {
				String reasonCode = reference.optString("reason_code");
				//payment request info
				String requestId = reference.optString("payment_request_id");
				if(reasonCode.equals("red_envelope")){
					RedEnvelopeRedemption redeemedRed = new RedEnvelopeRedemption();
					redeemedRed.id = reference.optString("red_envelope_redemption_id");
					redeemedRed.senderName = reference.optString("sender_name");
					entry.redEnvelopeRedemption = redeemedRed;
				} else if(requestId != null && !requestId.trim().isEmpty() && !requestId.equals("null")){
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
				} else{
					String orderId = reference.optString("order_id");
					// An order id is kept only for sell_order reasons and only when no payment
					// request id is present.
					if(orderId != null && !orderId.trim().isEmpty() && !orderId.equals("null") && reasonCode.equals("sell_order"))
						entry.orderId = orderId;
				}
			}
			JSONObject exchangeJson = obj.optJSONObject("exchange"); //exchange
			if (exchangeJson != null) {
				CryptoExchange exchange = new CryptoExchange();
				if(exchange.loadFromJson(exchangeJson))
					entry.exchange = exchange;
			}
			//metadata
			JSONObject metaData = obj.optJSONObject("metadata");
			if (metaData != null){
				String originalTargetAddress = metaData.optString("original_target_address");
				String originalSenderAddress = metaData.optString("original_sender_address");
				// Unlike the sender address, the target address from metadata is taken even when
				// it reads "null", as long as it is not blank.
				if (originalTargetAddress != null && !originalTargetAddress.trim().equals("")) {
					entry.targetAddress = originalTargetAddress;
					entry.targetAddressType = metaData.optString("original_target_address_type");
				}
				if (originalSenderAddress != null && !originalSenderAddress.trim().equals("") && !originalSenderAddress.trim().equalsIgnoreCase("null")) {
					entry.senderAddress = originalSenderAddress;
					entry.senderAddressType = metaData.optString("original_sender_address_type");
				}
				String originalTargetName = metaData.optString("original_target_name");
				if(!TextUtils.isEmpty(originalTargetName) && !originalTargetName.trim().isEmpty() && !originalTargetName.equals("null"))
					entry.targetName = originalTargetName;
			}
			return entry;
		} catch(Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Method to get the date object of a payment
	 * 
	 * @return 	Date object
	 */
	@Override
	public final Date getDate() {
		// Null when the creation time was never set or could not be parsed.
		return this.date;
	}
}
