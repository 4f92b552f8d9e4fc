/*
 * Handles a tap on the empty-state option by clearing the picker's selected city and closing the
 * dialog.
 */
package address.picker.dialog;

import address.picker.NoneOptionHandler;

import android.view.View;

import com.braletix.coinsapp.views.viewtools.addresspicker.AddressPicker;

public class EmptyOptionClickListener implements View.OnClickListener {

    public final AddressPickerDialog dialog;

    public EmptyOptionClickListener(AddressPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // With no listener the dialog just closes; with one, it must be a NoneOptionHandler or the
        // cast throws ClassCastException.
        if (this.dialog.listener != null) {
            dialog.filterInput.getText().toString();
            // The listener set on this dialog is expected to be a NoneOptionHandler.
            NoneOptionHandler handler = (NoneOptionHandler) this.dialog.listener;
            handler.dialog.dismiss();
            handler.picker.setSelectedCity(null);
        }
        dialog.dismiss();
    }
}
