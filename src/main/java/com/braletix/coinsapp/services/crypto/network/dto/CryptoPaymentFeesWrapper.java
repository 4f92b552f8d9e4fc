/*
 * Response envelope for fee data: either one fee object under the hyphenated key
 * "crypto-payment-fee" or an array under "fees".
 */
package com.braletix.coinsapp.services.crypto.network.dto;

import app.outlet.network.OutletCache;
import com.google.gson.annotations.SerializedName;

public class CryptoPaymentFeesWrapper extends OutletCache {

  /**
   * The annotation is needed because "crypto-payment-fee" is not a valid Java identifier.
   */
  @SerializedName("crypto-payment-fee")
  public CryptoPaymentFeeDto cryptoPaymentFee;

  public CryptoPaymentFeeDto[] fees;

  public CryptoPaymentFeeDto getCryptoPaymentFee() {
    return cryptoPaymentFee;
  }

  public CryptoPaymentFeeDto[] getFees() {
    return fees;
  }

  public void setCryptoPaymentFee(CryptoPaymentFeeDto cryptoPaymentFee) {
    this.cryptoPaymentFee = cryptoPaymentFee;
  }

  public void setFees(CryptoPaymentFeeDto[] fees) {
    this.fees = fees;
  }
}
