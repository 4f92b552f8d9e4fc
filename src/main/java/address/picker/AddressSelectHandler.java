/*
 * Reacts to a city row being chosen in the picker dialog by closing the dialog first and then
 * handing the whole chosen item to the AddressPicker as its selected city.
 */
package address.picker;

import address.picker.dialog.AddressAdapter;
import address.picker.dialog.AddressPickerDialog;

import app.cities.model.City;

import com.braletix.coinsapp.views.viewtools.addresspicker.AddressPicker;

public class AddressSelectHandler implements AddressAdapter.ItemClickListener<City> {

    public final AddressPicker picker;
    public final AddressPickerDialog dialog;

    public AddressSelectHandler(AddressPicker picker, AddressPickerDialog dialog) {
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AddressItem<City> selectedItem) {
        dialog.dismiss();
        picker.setSelectedCity(selectedItem);
    }
}
