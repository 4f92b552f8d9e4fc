/*
 * Shows a balance read from the card on the UI thread, logs the end of the read, and updates the
 * load button and balanceLoaded.
 */
package com.braletix.coinsapp.views;

import android.view.View;

import asia.coins.mobile.R;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.math.BigDecimal;

public class BalanceSuccessTask implements Runnable {

    public final BalanceReadCallback readCallback;
    public final BigDecimal balance;

    public BalanceSuccessTask(BalanceReadCallback readCallback, BigDecimal balance) {

        this.readCallback = readCallback;
        this.balance = balance;
    }

    @Override
    public void run() {

        Properties endProperties = new Properties();
        endProperties.put("time", System.currentTimeMillis());
        Analytics.with(readCallback.activity).track("beep_balance_end", endProperties, null);

        String balanceText;
        // compareTo ignores scale, so 0 and 0.00 both count as zero and show a bare "0" instead of
        // the formatted amount.
        if (balance.compareTo(BigDecimal.ZERO) == 0) {
            balanceText = "0";
        } else {
            balanceText = readCallback.activity.amountFormat.format(balance);
        }
        readCallback.activity.balanceText.setText(balanceText);

        // The task switches screens and stops the reading animation only while the balance view is
        // still gone, which means the first success; later reads change only the number.
        if (readCallback.activity.balanceView.getVisibility() == View.GONE) {

            readCallback.activity.showBalanceView();
            if (readCallback.activity.animationEnabled) {
                readCallback.activity.welcomeAnimationView.setVisibility(View.VISIBLE);
                readCallback.activity.welcomeAnimationView.playAnimation();
            } else {
                readCallback.activity.welcomeImage.setVisibility(View.VISIBLE);
            }
            readCallback.activity.loadCardAnimationView.setVisibility(View.GONE);
            readCallback.activity.loadCardAnimationView.cancelAnimation();
        }

        readCallback.activity.topUpButton2.setText(R.string.beep_balance_load);
        // Once set, startTopUp shows topUpSpannable instead of the plain amount text.
        readCallback.activity.balanceLoaded = true;
        readCallback.activity.updateHeaderState();
    }
}
