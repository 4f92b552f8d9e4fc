package shared.wallet.app.screens;

import android.view.View;

import com.braletix.coinsapp.views.VerificationActivity;

import app.config.AppUtils;

/**
 * The verification screen's "how your limits are tracked" link: opens the limits page.
 */
public class LimitsTransactionsClickListener implements View.OnClickListener {
    public final VerificationActivity activity;

    public LimitsTransactionsClickListener(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openUrl(activity, "https://examplepay.example/limits");
    }
}
