package com.braletix.asia.coinslibrary.virtualcards;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One row of v3/bank-card-transactions for a virtual card: the amount in the transaction's own
 * currency, the billed amount in the card's currency, fees, merchant and status.
 */
public class VirtualCardTransaction implements Serializable {
    public String transactionId;
    public String transactionType;
    public BigDecimal transactionAmount;
    public String transactionCurrency;
    public BigDecimal billAmount;
    public String billCurrency;
    public BigDecimal totalFeeAmount;
    public String cardIndicator;
    public Date date;
    public String description;
    public String merchantName;
    public String status;
}
