/*
 * Serializable gift card value option; GiftCardMerchant.loadDetails fills every field, and
 * GiftCardOrder.submit sends its ids.
 */
package com.braletix.asia.coinslibrary.ecommerce;

import java.io.Serializable;
import java.math.BigDecimal;

public class GiftCardDenomination implements Serializable {
    String denominationId;
    public String name;
    public BigDecimal value;
    public String logoUrl;
    String merchantId;
    public String merchantName;
    public String shortDescription;
}
