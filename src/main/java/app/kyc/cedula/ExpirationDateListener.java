/*
 * Receives the date chosen in the expiration picker and passes it to the fragment's host as a
 * Date. It does nothing once the fragment is detached and its listener cleared.
 */
package app.kyc.cedula;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class ExpirationDateListener implements DatePickerDialog.OnDateSetListener {

    private final CedulaFragment fragment;

    public ExpirationDateListener(CedulaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        if (fragment.listener != null) {
            Calendar calendar = Calendar.getInstance();
            // The month is zero-based, as the picker gives it, and hour, minute and second keep
            // the current time from getInstance.
            calendar.set(year, month, dayOfMonth);
            Date date = calendar.getTime();
            fragment.listener.onExpirationDateSet(date);
        }
    }
}
