/*
 * Fetches the enabled payout outlets for a UI view and region and turns each JSON entry into an
 * Outlet with its fields, amount limits, verification level and denominations. Results accumulate
 * in the public outlets list, which loadOutlets recreates on every call, so callers read it after
 * the call returns. The boolean result is the only error signal: every exception is printed, sent
 * to Crashlytics and swallowed.
 */
package com.braletix.asia.coinslibrary.outlets;

import android.content.Context;

import app.mobile.core.account.AppSession;
import app.model.outlet.Denomination;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellUiViewLoader implements java.io.Serializable
{
	public LinkedList outlets;

	public final boolean loadOutlets( Context context, String uiView, String regionCode )
	{
		boolean blnLoaded = false;
		String jsonObjectStr = null;

		// Recreated before the request, so after a failure the list holds only the outlets parsed
		// before the error, or none.
		outlets = new LinkedList();

		try {
			jsonObjectStr = ApiClient.get( "https://api.payments.example/v4/payout-outlets/" +
				"?ui_view=" + uiView + "&region=" + regionCode + "&per_page=100" + "&is_enabled=True&per_page=100",
				AppSession.getInstance().getToken( context )
			);

			JSONObject jsonObjectVar = new JSONObject( jsonObjectStr );
			JSONArray jsonArrayOutlets = jsonObjectVar.getJSONArray( "payout-outlets" );

			Outlet objOutlet;
			JSONObject objOutletObj;
			JSONObject jsonObjectAmountLimits;
			JSONArray jsonArrayDenoms;
			JSONObject objJsonObjectDenom;
			LinkedList< Denomination > denoms;
			Denomination denom;
			String strCurrency;
			BigDecimal bigAmount;

			// A missing required key (getString, getInt, getJSONArray) throws and ends the whole
			// load with false, not just this outlet.
			for ( int i = 0; i < jsonArrayOutlets.length(); i ++ )
			{
				objOutletObj = jsonArrayOutlets.getJSONObject( i );

				objOutlet = new Outlet();
				objOutlet.id = objOutletObj.getString( "id" );
				objOutlet.name = objOutletObj.getString( "name" );
				// The opt calls default to false and "", so these keys may be absent.
				objOutlet.isEmailRequired = objOutletObj.optBoolean( "is_email_required", false );
				objOutlet.disclaimerNotice = objOutletObj.optString( "disclaimer_notice" );
				objOutlet.disabledNotice = objOutletObj.optString( "disabled_notice" );

				OutletFieldMapper outletFieldMapper = new OutletFieldMapper( objOutlet );
				outletFieldMapper.map( objOutletObj );
				// Assigned after map has run, so this result replaces whatever fields map the
				// outlet held at that point.
				objOutlet.fields = OutletFieldMapper.parseFields( objOutletObj );

				// only the first amount limit entry is used
				jsonObjectAmountLimits = objOutletObj.getJSONArray( "amount_limits" ).getJSONObject( 0 );
				objOutlet.minimumAmount = new BigDecimal( jsonObjectAmountLimits.getString( "minimum" ) );
				objOutlet.maximumAmount = new BigDecimal( jsonObjectAmountLimits.getString( "maximum" ) );
				objOutlet.incrementAmount = new BigDecimal( jsonObjectAmountLimits.getString( "increment" ) );
				objOutlet.verificationLevel = objOutletObj.getInt( "verification_level_requirement" );

				jsonArrayDenoms = objOutletObj.getJSONArray( "denominations" );
				// With an empty array, denominations stays null rather than becoming an empty
				// list.
				if ( jsonArrayDenoms != null && jsonArrayDenoms.length() > 0 )
				{
					denoms = new LinkedList< Denomination >();
					for ( int d = 0 ; d < jsonArrayDenoms.length() ; d ++ )
					{
						objJsonObjectDenom = jsonArrayDenoms.getJSONObject( d );
						strCurrency = objJsonObjectDenom.getString( "currency" );
						// Parsed from its string form, so "20.00" becomes 20.00 with scale 2.
						bigAmount = new BigDecimal( objJsonObjectDenom.getString( "amount" ) );
						denom = new Denomination( strCurrency, bigAmount );
						denoms.add( denom );
					}

					objOutlet.denominations = denoms;
				}

				outlets.add( objOutlet );
			}

			// Reached only when every outlet parsed.
			blnLoaded = true;
		} catch ( Exception e ) {
			e.printStackTrace();
			Crashlytics.logException( e );
		}

		return blnLoaded;
	}
}
