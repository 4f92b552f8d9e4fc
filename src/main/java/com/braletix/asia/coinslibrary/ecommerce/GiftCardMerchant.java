/*
 * Holds a gift card merchant and fills its detail from a cached HTTP lookup keyed by merchant id.
 * loadDetails parses the response into the writeup, a list of denominations tagged with this
 * merchant's id and name, and a sorted list of named locations. Both lists are cleared and rebuilt
 * on each call. Any exception is logged and turned into a false return, and a failure partway can
 * leave a list cleared or only partly rebuilt. Merchants and locations each sort by name.
 */
package com.braletix.asia.coinslibrary.ecommerce;

import android.content.Context;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCardMerchant implements Serializable, Comparable {
    String merchantId;
    public String name;
    public String writeup;
    public String imageUrl;
    /**
     * Initialized empty so callers can iterate before loadDetails has run.
     */
    public LinkedList<GiftCardDenomination> denominations = new LinkedList<GiftCardDenomination>();
    String address;
    String phoneNumber;
    String website;
    public LinkedList<Location> locations = new LinkedList<Location>();

    /**
     * A non-static inner class, so each Location keeps a reference to its merchant, and
     * serializing a Location also serializes that merchant.
     */
    public class Location implements Serializable, Comparable {
        public Location(String name) {
            this.name = name;
        }

        private String name;

        @Override
        public String toString() {
            return this.name;
        }

        @Override
        public int compareTo(Object o) {
            if(!(o instanceof Location)) {
                throw new ClassCastException("A location object expected.");
            }

            return this.name.compareTo(((Location) o).name);
        }
    }

    public final boolean loadDetails(Context ctx) {
        try {
            // The last argument, 1000*60*60 = 3,600,000, is one hour in milliseconds;
            // getJSONObject below throws if the "giftaway-merchant" key is missing.
            String rsp = ApiClient.getCached(ctx, "https://api.wallet.example/v3/giftaway-merchants/" + this.merchantId, AppSession.getInstance().getHeaders(ctx), 1000L*60*60);
            JSONObject jRsp = new JSONObject(rsp);
            JSONObject jMerchant = jRsp.getJSONObject("giftaway-merchant");
            this.writeup = jMerchant.optString("writeup");

            JSONArray jDenominations = jMerchant.optJSONArray("denominations");
            // Denominations are replaced on each call, not appended. A
            // missing array throws here, and the method returns false.
            this.denominations.clear();
            for(int n=0; n<jDenominations.length(); n++) {
                JSONObject jDenomination = jDenominations.getJSONObject(n);
                GiftCardDenomination denomination = new GiftCardDenomination();
                denomination.denominationId = jDenomination.optString("denomination_id");
                denomination.logoUrl = jDenomination.optString("logo_url");
                denomination.name = jDenomination.optString("name");

                String shortDesc = jDenomination.optString("short_description");
                // optString gives "" for a missing key, so a missing, empty or whitespace-only
                // description such as "  " gets the default text.
                if(shortDesc == null || shortDesc.trim().equals("")) {
                    shortDesc = "For use on any product/service purchase";
                }
                denomination.shortDescription = shortDesc;

                // A missing value yields "", and new BigDecimal("") throws, which ends the load
                // with false; "500.00" becomes 500.00.
                denomination.value = new BigDecimal(jDenomination.optString("value"));
                denomination.merchantId = this.merchantId;
                denomination.merchantName = this.name;
                this.denominations.add(denomination);
            }

            // As with denominations, a missing array makes length() throw, but only after the
            // denominations have already been rebuilt.
            JSONArray jLocations = jMerchant.optJSONArray("locations");
            this.locations.clear();
            for(int x=0; x<jLocations.length(); x++) {
                JSONObject jLocation = jLocations.getJSONObject(x);
                Location loc = new Location(jLocation.optString("name"));
                this.locations.add(loc);
            }
            // Uses Location.compareTo, which is case-sensitive, so "Makati" sorts before
            // "alabang".
            Collections.sort(this.locations);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    /**
     * Case-sensitive name order; any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        if(!(o instanceof GiftCardMerchant)) {
            throw new ClassCastException("A GiftCardMerchant object expected.");
        }

        return this.name.compareTo(((GiftCardMerchant) o).name);
    }
}
