/*
 * Click handler on a peso wallet card. After a 100 ms delay it records a Segment event and opens
 * WalletHistoryActivity for result, passing the session pin and the fixed currency code "PBTC".
 */
package app.wallet.card;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.mobile.core.account.AppSession;

import com.braletix.coinsapp.views.WalletHistoryActivity;

public class HistoryClickListener implements View.OnClickListener {
    public final PesoWalletCard card;

    public HistoryClickListener(PesoWalletCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                com.segment.analytics.Analytics.with(card.activity).track("Home Click History", null, null);

                Intent in = new Intent(card.activity, WalletHistoryActivity.class);

                in.putExtra("pin", AppSession.getInstance().pin);
                in.putExtra("currency", "PBTC");

                // Request code 0 is also used by the other wallet screens this package opens, so a
                // result handler cannot tell them apart by code.
                card.activity.startActivityForResult(in, 0);
            }
        }, 100);
    }
}
