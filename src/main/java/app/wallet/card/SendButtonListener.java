package app.wallet.card;

import android.os.Handler;
import android.view.View;

import com.segment.analytics.Analytics;

/**
 * The send button of a wallet account card, as SendClickListener is for PesoWalletCard: tracks the
 * click and, 100 ms later, sends (creating the wallet first when it is not cached).
 */
public class SendButtonListener implements View.OnClickListener {
    public final WalletAccountCard card;

    public SendButtonListener(WalletAccountCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.with(card.activity).track("Home Click Send", null, null);
                card.send();
            }
        }, 100L);
    }
}
