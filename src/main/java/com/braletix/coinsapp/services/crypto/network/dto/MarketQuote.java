/*
 * One market's bid and ask prices as BigDecimal, together with its currency, symbol and product
 * strings, read by Gson from a markets list.
 */
package com.braletix.coinsapp.services.crypto.network.dto;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class MarketQuote extends OutletDataSource {

  /**
   * BigDecimal keeps the JSON decimal exactly, with no floating-point rounding; an absent key
   * leaves this null.
   */
  @SerializedName("bid")
  public BigDecimal bid;

  @SerializedName("ask")
  public BigDecimal ask;

  /**
   * These annotations repeat the field names, so renaming a field does not change its JSON key.
   */
  @SerializedName("currency")
  public String currency;

  @SerializedName("symbol")
  public String symbol;

  @SerializedName("product")
  public String product;

  public BigDecimal getBid() {
    return bid;
  }

  public BigDecimal getAsk() {
    return ask;
  }

  public String getCurrency() {
    return currency;
  }

  public String getProduct() {
    return product;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setBid(BigDecimal bid) {
    this.bid = bid;
  }

  public void setAsk(BigDecimal ask) {
    this.ask = ask;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setProduct(String product) {
    this.product = product;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }
}
