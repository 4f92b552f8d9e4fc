/*
 * Closes the dialog, then advances the activity only when a current address is set and the
 * permanent address is not valid.
 */
package app.kyc.addressverif.ui;

import android.content.DialogInterface;

import com.braletix.coinsapp.kyc.addressverif.AddressVerificationActivity;

public class AddressVerifRetryListener implements DialogInterface.OnClickListener {

    public final AddressVerificationActivity activity;

    public AddressVerifRetryListener(AddressVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes on every click; the check below decides only whether the activity
        // advances.
        dialog.dismiss();
        if (activity.ui.isCurrentAddressSet() &&
                !activity.ui.isPermanentAddressValid()) {
            activity.proceedToNextStep();
        }
    }
}
