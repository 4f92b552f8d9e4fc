/*
 * Shows or hides the card's balance on each tap and logs the change. The event property is worked
 * out before the flip, so it names the new state: "shown" when the balance was hidden. The card is
 * then flipped through setBalanceHidden and, if a balance listener was given, the pager adapter is
 * told to toggle as well.
 */
package app.wallet.card;

import android.view.View;

import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import app.ui.handlers.WalletsFragment;

public class PesoBalanceToggleListener
        implements View.OnClickListener
{
    public final PesoWalletCard card;

    public PesoBalanceToggleListener(PesoWalletCard card)
    {
        this.card = card;
    }

    @Override
    public void onClick(View view)
    {
        Analytics tracker = Analytics.with(this.card.activity);
        Properties params = new Properties();
        String displayString = !this.card.balanceVisible ? "shown" : "hidden";

        params.putValue("display", displayString);
        tracker.track("Wallet_User Clicks Balance Toggle", params, null);
        this.card.setBalanceHidden(!this.card.balanceVisible);

        BalanceChangeListener listener = this.card.balanceListener;
        if (listener != null) {
            ((WalletsFragment.ScreenSlidePagerAdapter) listener).toggleWalletBalance();
        }
    }
}
