package app.cashout.details.callbacks;

import app.tfa.TwoFactorDialogFragment;

import com.braletix.coinsapp.services.cashout.view.details.CashOutActivity;

public class FendatiaCheckCallback implements TwoFactorDialogFragment.DismissListener {

    public final CashOutActivity activity;

    public FendatiaCheckCallback(CashOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Only in fendatia mode does closing the dialog without submitting show error code 12; mode
        // must be non-null.
        if (activity.mode.equals("fendatia") && !activity.mfaFragment.isSubmitted()) {
            activity.cashOutView.showErrorCode(12);
        }
    }

}
