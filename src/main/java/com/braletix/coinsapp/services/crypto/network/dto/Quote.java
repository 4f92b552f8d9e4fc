/*
 * Average price with its creation timestamp, read from the JSON keys "avg" and "created_at".
 */
package com.braletix.coinsapp.services.crypto.network.dto;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Implements Serializable, and both fields are Serializable types, so a Quote can be put into a
 * Bundle or Intent extra.
 */
public class Quote extends OutletDataSource implements Serializable {

  @SerializedName("avg")
  public BigDecimal average;

  @SerializedName("created_at")
  public String createdAt;

  public BigDecimal getAverage() {
    return average;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setAverage(BigDecimal average) {
    this.average = average;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }
}
