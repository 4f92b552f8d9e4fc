package app.wallet.card;

import android.os.Handler;
import android.view.View;

import com.segment.analytics.Analytics;

/**
 * The receive button of a wallet account card, as SendButtonListener is for its send button: tracks
 * the click and, 100 ms later, receives (creating the wallet or setting up an outside wallet first).
 */
public class ReceiveButtonListener implements View.OnClickListener {
    public final WalletAccountCard card;

    public ReceiveButtonListener(WalletAccountCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Analytics.with(card.activity).track("Home Click Receive", null, null);
                card.receive();
            }
        }, 100L);
    }
}
