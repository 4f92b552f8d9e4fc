/*
 * Holds one gift card merchant and fills its denominations and store locations from a cached JSON
 * response. loadDetails fetches the merchant by id with the session token, rebuilds both lists,
 * stamps each Denomination with this merchant's id and sortName, and sorts the locations by name.
 * Merchants order by sortName and locations by name through their compareTo methods, so
 * Collections.sort works on lists of either.
 */
package app.giftcard;

import android.content.Context;

import wallet.util.WalletUtils;

import app.auth.HttpClient;
import app.mobile.core.account.AppSession;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a Gift Card merchant.
 *
 */
public class GiftCardMerchant implements Serializable, Comparable
{
    /**
     * Gift Card merchant id.
     */
    public String id;

    /**
     * Merchant writeup.
     */
    public String writeup;

    /**
     * Merchant name.
     */
    public String merchantName;

    /**
     * Sort name.
     */
    public String sortName;

    /**
     * Denominations.
     */
    public LinkedList<Denomination> denominations = new LinkedList<Denomination>();

    /**
     * Locations of stores.
     */
    public LinkedList<Location> locations = new LinkedList<Location>();

    /**
     * Returns merchant name.
     *
     * @return Name of the merchant.
     */
    public String getMerchantName()
    {
        return merchantName;
    }

    /**
     * Orders merchants by sortName with String.compareTo, so the order is case-sensitive; a null
     * sortName on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Object other)
    {
        if (!(other instanceof GiftCardMerchant))
        {
            throw new ClassCastException("A GiftCardMerchant object expected.");
        }

        String name = ((GiftCardMerchant)other).sortName;

        return sortName.compareTo(name);
    }

    /**
     * Loads merchant details.
     *
     * @param context the current context
     * @return 'true' if the details were loaded.
     */
    public boolean loadDetails(Context context)
    {
        boolean status = true;

        try
        {
            long timeoutMs = 1000 * 60 * 60; // 1 hour in milliseconds
            String url = "https://api.wallet.example/v3/giftaway-merchants/" + id;
            String token = AppSession.getInstance().getToken(context);

            String json = HttpClient.getCached(context, url, token, timeoutMs);

            JSONObject o = new JSONObject(json);
            // A missing key or malformed JSON throws here or further down, lands in the catch, and
            // makes the method return false.
            JSONObject jsonMechant = o.getJSONObject("giftaway-merchant");
            writeup = jsonMechant.optString("writeup");

            JSONArray jsonDenominations = jsonMechant.optJSONArray("denominations");

            // The existing lists are cleared first, so each successful call replaces the earlier
            // entries.
            denominations.clear();
            // Both lists are emptied before parsing, so a failure partway leaves only the entries
            // added before the exception.
            locations.clear();
            // optJSONArray returns null when the key is absent, so a response without
            // denominations throws NullPointerException here and the call reports false.
            for (int i = 0; i < jsonDenominations.length(); i++)
            {
                JSONObject jsonDenom = jsonDenominations.getJSONObject(i);

                Denomination d = new Denomination();

                d.denominationId = jsonDenom.optString("denomination_id");
                d.logoUrl = jsonDenom.optString("logo_url");
                d.name = jsonDenom.optString("name");
                d.shortDescription = jsonDenom.optString("short_description");

                // optString yields an empty string for a missing key, so missing, blank or
                // whitespace-only descriptions all get the default text.
                if (d.shortDescription == null || d.shortDescription.trim().equals(""))
                {
                    d.shortDescription = "For use on any product/service purchase";
                }

                // A missing or non-numeric value gives text that BigDecimal rejects with
                // NumberFormatException, failing the whole load; "25.00" parses exactly as 25.00
                // with scale 2.
                d.value = new BigDecimal(jsonDenom.optString("value"));

                d.merchantId = id;
                // The denomination's merchantName is taken from sortName, not from the
                // merchantName field.
                d.merchantName = sortName;

                denominations.add(d);
            }

            JSONArray jsonLocations = jsonMechant.optJSONArray("locations");

            for (int i = 0; i < jsonLocations.length(); i++)
            {
                JSONObject jsonLoc = jsonLocations.getJSONObject(i);

                Location loc = new Location(jsonLoc.optString("name"));

                locations.add(loc);
            }

            // Sorts with Location.compareTo, by name and case-sensitive; missing names are empty
            // strings from optString and sort first.
            Collections.sort(locations);
        }
        catch (Exception e)
        {
            // Failures are printed and passed to WalletUtils.reportException; callers only see
            // false.
            status = false;
            e.printStackTrace();
            WalletUtils.reportException(e);
        }

        return status;
    }

    /**
     * Inner class, so each Location keeps a reference to its enclosing merchant, which is also
     * Serializable.
     */
    public class Location implements Serializable, Comparable
    {
        public Location(String name)
        {
            this.name = name;
        }

        public String name;

        @Override
        public int compareTo(Object other)
        {
            if (!(other instanceof Location))
            {
                throw new ClassCastException("A location object expected.");
            }

            String name = ((Location)other).name;

            return this.name.compareTo(name);
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
