/*
 * Puts the balance screen back into its waiting state after a failed card read. It brings back the
 * welcome animation or static image, stops the reading animation, hides the header and shows a
 * connection error. BalanceReadCallback posts it to the UI thread.
 */
package com.braletix.coinsapp.views;

import android.view.View;

import asia.coins.mobile.R;

public class BalanceErrorTask implements Runnable {

    public final BalanceReadCallback readCallback;

    public BalanceErrorTask(BalanceReadCallback readCallback) {

        this.readCallback = readCallback;
    }

    @Override
    public void run() {
        if (readCallback.activity.animationEnabled) {
            readCallback.activity.welcomeAnimationView.setVisibility(View.VISIBLE);
            readCallback.activity.welcomeAnimationView.playAnimation();
        } else {
            readCallback.activity.welcomeImage.setVisibility(View.VISIBLE);
        }
        readCallback.activity.loadCardAnimationView.setVisibility(View.GONE);
        readCallback.activity.loadCardAnimationView.cancelAnimation();
        readCallback.activity.headerText.setVisibility(View.GONE);
        readCallback.activity.errorText.setText(readCallback.activity.getString(R.string.beep_connection_error));
        readCallback.activity.errorText.setVisibility(View.VISIBLE);
        // readState is already 0 when this runs, so the pending-tap hint and the header go back to
        // their idle form.
        readCallback.activity.updateHeaderState();
    }
}
