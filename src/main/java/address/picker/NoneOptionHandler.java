/*
 * Holds the picker and dialog that the empty-state option acts on; EmptyOptionClickListener casts
 * the dialog's listener to this type to reach both.
 */
package address.picker;

import address.picker.dialog.AddressPickerDialog;

import com.braletix.coinsapp.views.viewtools.addresspicker.AddressPicker;

public class NoneOptionHandler implements AddressPickerDialog.PickerListener {

    public final AddressPickerDialog dialog;
    public final AddressPicker picker;

    public NoneOptionHandler(AddressPicker picker, AddressPickerDialog dialog) {
        this.picker = picker;
        this.dialog = dialog;
    }
}
