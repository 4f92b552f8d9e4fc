package cashout.crypto.confirm;

import com.braletix.coinsapp.services.cashout.view.details.crypto.SendEthConfirmationActivity;

import app.tfa.TwoFactorDialogFragment;

/**
 * Closing the first two-factor dialog without submitting a code abandons the send: the screen
 * leaves its loading state and shows its content again.
 */
public class ActivityMessageCallback implements TwoFactorDialogFragment.DismissListener {
    public final SendEthConfirmationActivity activity;

    public ActivityMessageCallback(SendEthConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (activity.tfaDialog == null || !activity.tfaDialog.isSubmitted()) {
            activity.viewUi.showContent();
        }
    }
}
