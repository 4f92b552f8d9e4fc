/*
 * Click handler for the currency symbol. It reports the balance visibility to Segment, flips the
 * card's hidden flag, and then notifies the card's balanceListener.
 */
package app.wallet.card;

import android.view.View;

import app.ui.handlers.WalletsFragment;

public class BalanceToggleListener implements View.OnClickListener {
    public final WalletAccountCard wallet;

    public BalanceToggleListener(WalletAccountCard wallet) {
        this.wallet = wallet;
    }

    @Override
    public void onClick(View view) {
        com.segment.analytics.Analytics tracker = com.segment.analytics.Analytics.with(wallet.activity);
        com.segment.analytics.Properties params = new com.segment.analytics.Properties();
        // The tracked value is the state before the flip: balanceHidden false sends "shown", and
        // the card is then set to hidden.
        String hidden = !wallet.balanceHidden ? "shown" : "hidden";
        params.put("display", hidden);
        tracker.track("Wallet_User Clicks Balance Toggle", params, null);

        wallet.setBalanceHidden(!wallet.balanceHidden);

        BalanceChangeListener listener = wallet.balanceListener;
        // A null listener skips the call; a non-null one must be a
        // WalletsFragment.ScreenSlidePagerAdapter, or this cast throws ClassCastException.
        if (listener != null) ((WalletsFragment.ScreenSlidePagerAdapter) listener).toggleWalletBalance();
    }
}
