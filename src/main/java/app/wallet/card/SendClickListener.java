/*
 * Send-button click handler bound to a single PesoWalletCard, which it holds in a final field and
 * asks to open the send screen.
 */
package app.wallet.card;

import android.os.Handler;
import android.view.View;

public class SendClickListener implements View.OnClickListener {
    public final PesoWalletCard card;

    public SendClickListener(PesoWalletCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // Runs 100 ms after the click; the com.segment.analytics.Analytics call happens before openSend.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                com.segment.analytics.Analytics.with(card.activity).track("Home Click Send", null, null);
                card.openSend();
            }
        }, 100);
    }
}
