/*
 * Click handler on a peso wallet card that waits 100 ms, then starts ConvertActivity for result
 * with the session pin and a fixed PHP-to-ETH currency pair.
 */
package app.wallet.card;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.mobile.core.account.AppSession;

import com.braletix.coinsapp.views.ConvertActivity;

public class ConvertClickListener implements View.OnClickListener {
    public final PesoWalletCard card;

    public ConvertClickListener(PesoWalletCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // new Handler() binds to the calling thread's looper; onClick runs on the main thread, so
        // run() does too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(card.activity, ConvertActivity.class);

                in.putExtra("pin", AppSession.getInstance().pin);
                in.putExtra("SOURCE_CURRENCY", "PHP");
                in.putExtra("TARGET_CURRENCY", "ETH");

                card.activity.startActivityForResult(in, 0);
            }
        }, 100);
    }
}
