/*
 * Closes the dialog, then advances the activity only when its current address is valid and no
 * permanent address is set.
 */
package app.kyc.addressverif.ui;

import android.content.DialogInterface;

import com.braletix.coinsapp.kyc.addressverif.AddressVerificationActivity;

public class AddressVerifConfirmListener implements DialogInterface.OnClickListener {

    public final AddressVerificationActivity activity;

    public AddressVerifConfirmListener(AddressVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissal comes first, so the dialog closes even when the step does not advance.
        dialog.dismiss();
        if (activity.ui.isCurrentAddressValid() &&
                !activity.ui.isPermanentAddressSet()) {
            activity.proceedToNextStep();
        }
    }
}
