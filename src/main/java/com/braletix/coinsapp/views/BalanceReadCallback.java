/*
 * Receives balance-read results from NfcCardSession, marks the activity idle, and posts
 * BalanceSuccessTask or BalanceErrorTask to the UI thread.
 */
package com.braletix.coinsapp.views;

import app.nfc.card.NfcCardSession;

import java.math.BigDecimal;

public class BalanceReadCallback implements NfcCardSession.ResultCallback {

    public final BeepActivity activity;

    public BalanceReadCallback(BeepActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onBalanceRead(int balance) {

        activity.readState = 0;

        // The card reports hundredths, so 2050 becomes 20.5; dividing by 100 always terminates, so
        // no rounding mode is needed.
        BigDecimal cardBalance = BigDecimal.valueOf(balance).divide(BigDecimal.valueOf(100));

        activity.runOnUiThread(new Thread(new BalanceSuccessTask(this, cardBalance)));
    }

    @Override
    public void onBalanceError(String message) {

        activity.readState = 0;

        activity.runOnUiThread(new Thread(new BalanceErrorTask(this)));
    }
}
