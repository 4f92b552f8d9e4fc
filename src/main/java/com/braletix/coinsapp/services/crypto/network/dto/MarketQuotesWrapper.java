/*
 * Envelope that maps the JSON "markets" array onto a list of MarketQuote.
 */
package com.braletix.coinsapp.services.crypto.network.dto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MarketQuotesWrapper extends OutletCache {

  @SerializedName("markets")
  public List<MarketQuote> marketQuotes;

  /**
   * The getter name differs from the field name; this returns null if the key was absent.
   */
  public List<MarketQuote> getQuotes() {
    return marketQuotes;
  }

  public void setMarketQuotes(List<MarketQuote> marketQuotes) {
    this.marketQuotes = marketQuotes;
  }

}
