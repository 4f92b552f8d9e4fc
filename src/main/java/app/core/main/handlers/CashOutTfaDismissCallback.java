package app.core.main.handlers;

import com.braletix.coinsapp.views.CashOutDetailsActivity;

import app.tfa.TwoFactorDialogFragment;

/**
 * Closing the cash-out's two-factor dialog without submitting a code abandons the order: the
 * progress dialog, if any, is dismissed so that the details can be edited again.
 */
public class CashOutTfaDismissCallback implements TwoFactorDialogFragment.DismissListener {
    public final CashOutDetailsActivity activity;

    public CashOutTfaDismissCallback(CashOutDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (activity.mfaFragment != null && activity.mfaFragment.isSubmitted()) {
            return;
        }
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
