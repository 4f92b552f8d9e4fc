/*
 * Submit listener that completes auth through the view model, pairing the key fixed at
 * construction with each value the two-factor dialog submits.
 */
package app.cashout.details.callbacks;

import app.tfa.TwoFactorDialogFragment;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class KeyedStringCallback implements TwoFactorDialogFragment.SubmitListener {

    public final CashOutActivity activity;
    public final String key;

    public KeyedStringCallback(CashOutActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onSubmit(String value) {
        activity.viewModel.completeAuth(key, value);
    }

}
