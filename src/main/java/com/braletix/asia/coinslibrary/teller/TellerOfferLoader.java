/*
 * Fetches pages of active teller offers around a coordinate and parses each JSON offer into a
 * TellerOffer. fetchPage leaves the number of the following page in the static nextPage field. The
 * caller reads that field after each call to decide whether to ask for more.
 */
package com.braletix.asia.coinslibrary.teller;

import app.mobile.core.account.AppSession;
import com.braletix.asia.coinslibrary.utils.ApiClient;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the active teller offers near a point, one page at a time. After each fetchPage,
 * nextPage holds the page to ask for next, or 0 when there is none.
 */
public class TellerOfferLoader {

    /**
     * Written by each fetchPage call and read by the caller afterwards; 0 means there is no
     * further page.
     */
    public static int nextPage;

    /**
     * Fetches one page of active offers around (latitude, longitude). Returns null on any failure
     * (nextPage is then 0).
     */
    public static LinkedList<TellerOffer> fetchPage(int page, double latitude, double longitude) {
        // Cleared before the request so that a failure, which returns before meta is read, leaves
        // 0.
        nextPage = 0;
        try {
            // Coordinates are appended with Java's default double formatting, so 14.5995 gives
            // lat=14.5995; page is the page number being asked for.
            String jsonString = ApiClient.get("https://api.exchange.example/v3/teller-offers/?status=active&page=" + page
                            + "&lat=" + latitude + "&lng=" + longitude,
                    AppSession.getInstance().getHeaders(null));
            JSONObject response = new JSONObject(jsonString);
            JSONArray jsonOffers = response.getJSONArray("teller-offers");
            LinkedList<TellerOffer> offers = new LinkedList<>();
            for (int i = 0; i < jsonOffers.length(); i++) {
                offers.add(parseOffer(jsonOffers.getJSONObject(i)));
            }
            JSONObject meta = response.optJSONObject("meta");
            // A missing meta object, or a null or absent next_page, keeps nextPage at 0 and so
            // ends paging.
            if (meta != null && !meta.isNull("next_page")) {
                nextPage = meta.optInt("next_page", 0);
            }
            return offers;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Throws on a missing cash_currency, digital_currency, latitude or longitude, or on an amount
     * that is not a number. fetchPage then returns null for the whole page.
     */
    static TellerOffer parseOffer(JSONObject jsonOffer) throws Exception {
        TellerOffer offer = new TellerOffer();
        offer.offerId = jsonOffer.optString("id");
        offer.name = jsonOffer.optString("name", null);
        offer.type = jsonOffer.optString("type", null);
        // When address is absent, the offer's last_active_at text is used in its place.
        offer.address = jsonOffer.optString("address", jsonOffer.optString("last_active_at", null));
        offer.bankName = jsonOffer.optString("bank_name", null);
        offer.code = jsonOffer.optString("code", null);
        offer.cashCurrency = jsonOffer.getString("cash_currency");
        offer.digitalCurrency = jsonOffer.getString("digital_currency");
        // Absent amounts, fees and rate read as zero.
        offer.minimumAmount = new BigDecimal(jsonOffer.optString("minimum_amount", "0"));
        offer.maximumAmount = new BigDecimal(jsonOffer.optString("maximum_amount", "0"));
        offer.feeAmount = new BigDecimal(jsonOffer.optString("fee_amount", "0"));
        offer.feePercentage = new BigDecimal(jsonOffer.optString("fee_percentage", "0"));
        offer.rate = new BigDecimal(jsonOffer.optString("rate", "0"));
        offer.description = jsonOffer.optString("description");
        offer.latitude = jsonOffer.getDouble("latitude");
        offer.longitude = jsonOffer.getDouble("longitude");
        offer.status = jsonOffer.optString("status");
        offer.rating = jsonOffer.optDouble("rating", 0);
        offer.pendingExchangeCount = jsonOffer.optInt("pending_exchange_count", 0);
        offer.feedbackCount = jsonOffer.optInt("feedback_count", 0);
        offer.responseTimeInSeconds = jsonOffer.optLong("response_time_in_seconds", 0);
        offer.facebookId = jsonOffer.optString("facebook_id", null);
        offer.phoneNumber = jsonOffer.optString("phone_number", null);
        offer.lastActiveDate = jsonOffer.optString("last_active_at", null);
        return offer;
    }
}
