/*
 * Closes the picker dialog on click; the dialog attaches it to its clear button.
 */
package address.picker.dialog;

import android.view.View;

public class DismissOnClickListener implements View.OnClickListener {

    public final AddressPickerDialog dialog;

    public DismissOnClickListener(AddressPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
