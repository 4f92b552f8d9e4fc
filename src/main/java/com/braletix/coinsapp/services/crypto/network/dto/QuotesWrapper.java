package com.braletix.coinsapp.services.crypto.network.dto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The price history of one market (v2/market-quotes/{pair}): Gson fills quotes from the
 * "market-quotes" array. The list is null, not empty, when that key is missing.
 */
public class QuotesWrapper extends OutletCache {

  @SerializedName("market-quotes")
  public List<Quote> quotes;

  public List<Quote> getQuotes() {
    return quotes;
  }

  public void setQuotes(List<Quote> quotes) {
    this.quotes = quotes;
  }
}
