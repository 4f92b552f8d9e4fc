/*
 * Hides the soft keyboard and drops the filter field's focus on every scroll state change, so the
 * keyboard does not cover results while the user scrolls.
 */
package address.picker.dialog;

import androidx.recyclerview.widget.RecyclerView;

public class HideKeyboardOnScrollListener extends RecyclerView.OnScrollListener {

    public final AddressPickerDialog dialog;

    public HideKeyboardOnScrollListener(AddressPickerDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        dialog.hideKeyboard(recyclerView);
        if (dialog.filterInput.hasFocus()) {
            dialog.filterInput.clearFocus();
        }
    }
}
