/*
 * Models a payment request with three network calls: fetch checks the request by id, sendReminder
 * posts a reminder for it, and create submits amount, payer, account and message, then copies the
 * server's returned record into the fields. Each call returns a boolean and on failure leaves a
 * user-facing text in errorMessage (create also sets errorCode), taken from the server's error
 * JSON when possible. All three authenticate with the token on the AppSession singleton.
 */
package com.braletix.asia.coinslibrary.paymentrequests;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.exceptions.ErrorResponseException;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.braletix.asia.coinslibrary.utils.DateParser;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRequest implements Serializable
{
	public String id;
	public String invoice;
	public BigDecimal amount;
	public String currency;
	public String payerContactInfo;
	public String payerContactInfoType;
	public String receivingAccount;
	public String message;
	public String messageScope;
	public String status;
	public String memo;
	public String payerName;
	public String contactName;
	public String note;
	public String reference;
	public String label;
	public String payerEmail;
	public String senderName;
	public String requesterName;
	public String requesterFacebookId;
	public String incomingAddress;
	public Date createdAt;
	/**
	 * Set only by create; package-private, unlike createdAt.
	 */
	Date updatedAt;
	Date expiresAt;
	public boolean isSent;

	/**
	 * Set on every failing path of the three network calls; a successful call leaves the previous
	 * value in place.
	 */
	public String errorMessage;
	public String errorCode;

	/**
	 * NOTE: The members of this object are not updated.
	 * It provides a boolean value for whether the request succeeded.
	 */
	public final boolean fetch()
	{
		boolean blnSuccess = false;

		try {
			ApiClient.request(
				"https://api.payments.example/v1/payment-requests/" + id + "/",
				AppSession.getInstance().token
			);
			blnSuccess = true;
		} catch ( ErrorResponseException e ) {
			errorMessage = "";
			Crashlytics.logException( e );
			e.printStackTrace();
			try {
				JSONObject objJsonObject = new JSONObject( e.getMessage() ).getJSONObject( "errors" );

				Iterator keysIterator = objJsonObject.keys();
				if ( keysIterator.hasNext() == true )
				{
					Object object = keysIterator.next();
					errorMessage = objJsonObject.getJSONArray( (String) object ).getString( 0 );
				} else {
					errorMessage = "An error occurred while processing your request";
					// Thrown to reach the fallback below, which overwrites the message according
					// to the status code.
					throw new Exception();
				}
			} catch ( Exception f ) {
				// Reached when the body is not that JSON shape or has no keys: status 403 gets the
				// connection message, any other status the generic one.
				if ( e.statusCode == 403 )
					errorMessage = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
				else
					errorMessage = "An error occurred while processing your request";

				f.printStackTrace();
				Crashlytics.logException( f );
			}
		} catch ( Exception e ) {
			Crashlytics.logException( e );
			e.printStackTrace();
			errorMessage = "An error occurred while processing your request";
		}

		return blnSuccess;
	}

	public final boolean sendReminder()
	{
		boolean blnSuccess = false;
		LinkedList< NameValuePair > parameters = null;

		try {
			parameters = new LinkedList< NameValuePair >();
			// The request is identified solely by id.
			parameters.add( new BasicNameValuePair( "payment_request", id ) );
			ApiClient.post(
				"https://api.payments.example/v1/payment-request-reminders/",
				parameters,
				AppSession.getInstance().token,
				null
			);
			blnSuccess = true;
		} catch ( ErrorResponseException e ) {
			errorMessage = "";
			Crashlytics.logException( e );
			e.printStackTrace();
			try {
				JSONObject objJsonObject = new JSONObject( e.getMessage() ).getJSONObject( "errors" );

				Iterator keysIterator = objJsonObject.keys();
				if ( keysIterator.hasNext() == true )
				{
					Object object = keysIterator.next();
					errorMessage = objJsonObject.getJSONArray( (String) object ).getString( 0 );
				} else {
					errorMessage = "An error occurred while processing your request";
					throw new Exception();
				}
			} catch ( Exception f ) {
				if ( e.statusCode == 403 )
					errorMessage = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
				else
					errorMessage = "An error occurred while processing your request";

				f.printStackTrace();
				Crashlytics.logException( f );
			}
		} catch ( Exception e ) {
			Crashlytics.logException( e );
			e.printStackTrace();
			errorMessage = "An error occurred while processing your request";
		}

		return blnSuccess;
	}

	public final boolean create()
	{
		boolean blnSuccess = false;
		LinkedList< NameValuePair > parameters = null;
		String jsonResult = null;

		try {
			parameters = new LinkedList< NameValuePair >();
			// toPlainString avoids exponent notation, so 1E+3 is sent as "1000"; a null amount
			// throws here and ends in the generic catch.
			parameters.add( new BasicNameValuePair( "amount", amount.toPlainString() ) );
			parameters.add( new BasicNameValuePair( "payer_contact_info", payerContactInfo ) );
			parameters.add( new BasicNameValuePair( "receiving_account", receivingAccount ) );
			parameters.add( new BasicNameValuePair( "message", message ) );
			parameters.add( new BasicNameValuePair( "message_scope", messageScope ) );

			jsonResult = ApiClient.post(
				"https://api.payments.example/v1/payment-requests/",
				parameters,
				AppSession.getInstance().token,
				null
			);

			// Members are overwritten with the server's copy in order; a failure partway leaves
			// the earlier members updated yet returns false.
			JSONObject jsonObject = new JSONObject( jsonResult );
			jsonObject = jsonObject.getJSONObject( "payment-request" );

			id = jsonObject.optString( "id" );
			invoice = jsonObject.optString( "invoice" );
			currency = jsonObject.optString( "currency" );
			// optString gives "" for a missing amount, which BigDecimal rejects, failing the call.
			amount = new BigDecimal( jsonObject.optString( "amount" ) );
			payerContactInfo = jsonObject.optString( "payer_contact_info" );
			payerContactInfoType = jsonObject.optString( "payer_contact_info_type" );
			message = jsonObject.optString( "message" );
			messageScope = jsonObject.optString( "message_scope" );
			status = jsonObject.optString( "status" );
			createdAt = DateParser.parse( jsonObject.optString( "created_at" ) );
			updatedAt = DateParser.parse( jsonObject.optString( "updated_at" ) );
			expiresAt = DateParser.parse( jsonObject.optString( "expires_at" ) );

			blnSuccess = true;
		} catch ( ErrorResponseException e ) {
			errorMessage = "";
			// Cleared here so no stale code survives; the generic catch below never touches
			// errorCode, which then keeps its earlier value.
			errorCode = "";
			Crashlytics.logException( e );
			e.printStackTrace();
			try {
				JSONObject objJsonObject = new JSONObject( e.getMessage() );

				JSONObject objErrorsObject = objJsonObject.getJSONObject( "errors" );

				Iterator keysIterator = objErrorsObject.keys();
				if ( keysIterator.hasNext() == true )
				{
					Object object = keysIterator.next();
					errorMessage = objErrorsObject.getJSONArray( (String) object ).getString( 0 );
				} else {
					errorMessage = "An error occurred while processing your request";
					throw new Exception();
				}

				// Read only after a message was found; optJSONArray tolerates a missing key,
				// leaving errorCode as "".
				JSONArray arrErrorCodeArray = objJsonObject.optJSONArray( "error_codes" );
				if ( arrErrorCodeArray != null && arrErrorCodeArray.length() > 0 )
					errorCode = arrErrorCodeArray.getString( 0 );
			} catch ( Exception f ) {
				if ( e.statusCode == 403 )
					errorMessage = "Oops - we're unable to connect to our server. This could be because of a firewall, or based on your geographical location.  Please contact us for help.";
				else
					errorMessage = "An error occurred while processing your request";

				f.printStackTrace();
				Crashlytics.logException( f );
			}
		} catch ( Exception e ) {
			Crashlytics.logException( e );
			e.printStackTrace();
			errorMessage = "An error occurred while processing your request";
		}

		return blnSuccess;
	}

	/**
	 * The name of whoever paid this request, as the transfer that settled it names the sender.
	 */
	public final String getDisplayName()
	{
		return senderName;
	}

	public final String getPayerName()
	{
		// Only a null payerName falls back to payerContactInfo; an empty string is returned as is.
		if ( payerName != null )
		{
			return payerName;
		}

		return payerContactInfo;
	}
}
