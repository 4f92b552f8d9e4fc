/*
 * When the two-factor dialog reports a chosen method, asks the activity's view model to request a
 * code for it, passing the method string unchanged.
 */
package cashout.crypto.confirm;

import com.braletix.coinsapp.services.cashout.view.details.crypto.SendEthConfirmationActivity;

import app.tfa.TwoFactorDialogFragment;

public class RequestCodeListener implements TwoFactorDialogFragment.ResultListener {
    public final SendEthConfirmationActivity activity;

    public RequestCodeListener(SendEthConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String method) {
        activity.viewModel.requestCode(method);
    }
}
