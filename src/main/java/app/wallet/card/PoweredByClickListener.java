/*
 * Click handler that records a Segment event and opens CoinsProActivity with the session pin. It
 * starts the activity at once, with no 100 ms delay, and requests no result.
 */
package app.wallet.card;

import android.content.Intent;
import android.view.View;

import app.mobile.core.account.AppSession;

import com.braletix.coinsapp.views.CoinsProActivity;

public class PoweredByClickListener implements View.OnClickListener {
    public final WalletAccountCard wallet;

    public PoweredByClickListener(WalletAccountCard wallet) {
        this.wallet = wallet;
    }

    @Override
    public void onClick(View view) {
        com.segment.analytics.Analytics.with(wallet.activity).track("Wallet_User Clicks Powered by Coins Pro", null, null);

        Intent intent = new Intent(wallet.activity, CoinsProActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        wallet.activity.startActivity(intent);
    }
}
