package com.braletix.asia.coinslibrary.outlets;

import java.io.Serializable;

/**
 * The fee note and timing of a cash-in outlet type (payin outlet category: fee_info and
 * payout_duration). Either may be empty or the text "null" when the server gave none.
 */
public class FeeInfo implements Serializable {
    public String fees;
    public String timing;

    public FeeInfo(String fees, String timing) {
        this.fees = fees;
        this.timing = timing;
    }
}
