package address.picker.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Pushes each change of the filter text into the dialog's filterSubject, which refilters the list.
 */
public class FilterTextWatcher implements TextWatcher {

    public final AddressPickerDialog dialog;

    public FilterTextWatcher(AddressPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialog.filterSubject.onNext(s.toString());
    }
}
