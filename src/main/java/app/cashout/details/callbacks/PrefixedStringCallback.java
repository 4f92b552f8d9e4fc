/*
 * Submit listener that completes auth with the key fixed at construction and each submitted value,
 * behaving the same as KeyedStringCallback.
 */
package app.cashout.details.callbacks;

import app.tfa.TwoFactorDialogFragment;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class PrefixedStringCallback implements TwoFactorDialogFragment.SubmitListener {

    public final CashOutActivity activity;
    public final String key;

    public PrefixedStringCallback(CashOutActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onSubmit(String value) {
        activity.viewModel.completeAuth(key, value);
    }

}
