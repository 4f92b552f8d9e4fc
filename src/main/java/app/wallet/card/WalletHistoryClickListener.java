/*
 * History click handler for a wallet-account card. After 100 ms it records a Segment event and
 * opens WalletHistoryActivity for result, passing the session pin and the currency given at
 * construction. HistoryClickListener does the same but with a fixed currency.
 */
package app.wallet.card;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.mobile.core.account.AppSession;

import com.braletix.coinsapp.views.WalletHistoryActivity;

public class WalletHistoryClickListener implements View.OnClickListener {
    public final WalletAccountCard wallet;
    public final String currency;

    public WalletHistoryClickListener(WalletAccountCard wallet, String currency) {
        this.wallet = wallet;
        this.currency = currency;
    }

    @Override
    public void onClick(View view) {
        new Handler().postDelayed(() -> {
            com.segment.analytics.Analytics.with(wallet.activity).track("Home Click History", null, null);

            Intent in = new Intent(wallet.activity, WalletHistoryActivity.class);
            in.putExtra("pin", AppSession.getInstance().pin);
            in.putExtra("currency", currency);
            wallet.activity.startActivityForResult(in, 0);
        }, 100);
    }
}
