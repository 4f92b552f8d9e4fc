/*
 * Gson-mapped fee quote for a crypto payment: when it was updated, how long it stays valid, which
 * priority is the default, the currency, and a set of fee tiers. FeeByPriorityDto holds up to
 * three tiers, one per JSON key low, normal and high. Each tier is a CryptoPaymentFeePriorityDto
 * that carries its fee, minimum amount and time estimate as raw strings, so callers must parse
 * them before doing any arithmetic.
 */
package com.braletix.coinsapp.services.crypto.network.dto;

import app.outlet.network.OutletDataSource;
import com.google.gson.annotations.SerializedName;

public class CryptoPaymentFeeDto extends OutletDataSource {

  /**
   * Kept as the raw timestamp string from the JSON; nothing here parses it.
   */
  @SerializedName("updated_at")
  public String updatedAt;

  /**
   * A primitive long, so it reads 0 rather than null when the key is missing or the field was
   * never set.
   */
  @SerializedName("expires_in_seconds")
  public long expiresInSeconds;

  /**
   * A free-form string; nothing here checks it against the low, normal and high tier fields.
   */
  @SerializedName("default_priority")
  public String defaultPriority;

  /**
   * With no annotation, Gson matches this field to the JSON key "currency" by its field name.
   */
  public String currency;

  @SerializedName("fee_by_priority")
  public FeeByPriorityDto feeByPriority;

  public String getUpdatedAt() {
    return updatedAt;
  }

  public long getExpiresInSeconds() {
    return expiresInSeconds;
  }

  public String getDefaultPriority() {
    return defaultPriority;
  }

  public String getCurrency() {
    return currency;
  }

  public FeeByPriorityDto getFeeByPriority() {
    return feeByPriority;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setExpiresInSeconds(long expiresInSeconds) {
    this.expiresInSeconds = expiresInSeconds;
  }

  public void setDefaultPriority(String defaultPriority) {
    this.defaultPriority = defaultPriority;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setFeeByPriority(FeeByPriorityDto feeByPriority) {
    this.feeByPriority = feeByPriority;
  }

  /**
   * The tier fields have no annotations, so their JSON keys are exactly low, normal and high; a
   * missing key leaves that tier null.
   */
  public class FeeByPriorityDto extends OutletDataSource {

    public CryptoPaymentFeePriorityDto low;

    public CryptoPaymentFeePriorityDto normal;

    public CryptoPaymentFeePriorityDto high;

    public CryptoPaymentFeePriorityDto getLow() {
      return low;
    }

    public CryptoPaymentFeePriorityDto getNormal() {
      return normal;
    }

    public CryptoPaymentFeePriorityDto getHigh() {
      return high;
    }

    public void setLow(CryptoPaymentFeePriorityDto low) {
      this.low = low;
    }

    public void setNormal(CryptoPaymentFeePriorityDto normal) {
      this.normal = normal;
    }

    public void setHigh(CryptoPaymentFeePriorityDto high) {
      this.high = high;
    }
  }

  /**
   * Amounts are strings, not BigDecimal, so this type keeps whatever number format the server
   * sends.
   */
  public class CryptoPaymentFeePriorityDto extends OutletDataSource {

    public String name;

    public String fee;

    @SerializedName("processing_time_estimate")
    public String processingTimeEstimate;

    @SerializedName("min_amount")
    public String minAmount;

    public String getName() {
      return name;
    }

    public String getFee() {
      return fee;
    }

    public String getProcessingTimeEstimate() {
      return processingTimeEstimate;
    }

    public String getMinAmount() {
      return minAmount;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setFee(String fee) {
      this.fee = fee;
    }

    public void setProcessingTimeEstimate(String processingTimeEstimate) {
      this.processingTimeEstimate = processingTimeEstimate;
    }

    public void setMinAmount(String minAmount) {
      this.minAmount = minAmount;
    }
  }
}
