/*
 * Closes the dialog and moves the view model to the first step of the activity helper's document
 * order.
 */
package app.kyc.addressverif.ui;

import android.content.DialogInterface;

import com.braletix.coinsapp.kyc.addressverif.AddressVerificationActivity;

public class CitySelectListener implements DialogInterface.OnClickListener {

    public final AddressVerificationActivity owner;

    public CitySelectListener(AddressVerificationActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The order array must hold at least one entry, or this index throws.
        String step = owner.addressHelper.getDocumentOrder()[0];
        owner.viewModel.setStep(step);
    }
}
