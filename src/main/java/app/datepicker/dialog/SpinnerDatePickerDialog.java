/*
 * Builds a DatePickerDialog with the holo light theme and, on API 24 only, uses reflection on the
 * dialog's private DatePicker to replace a non-spinner delegate with a newly built
 * DatePickerSpinnerDelegate, putting the old children and delegate back if that construction
 * fails. findField locates the private fields by name, or by type when the name is not found. Once
 * the dialog is shown, show() looks up the platform's year, month, day and pickers view ids,
 * empties the pickers row and re-adds the three NumberPickers in ymdOrder order. set_imeOptions
 * gives the first two pickers the Next keyboard action and the last one Done.
 */
package app.datepicker.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import fingerprint.cookie.ErrorLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Date picker dialog that forces the spinner-style picker, also on API 24
 * where the calendar delegate would otherwise be used.
 */

public final class SpinnerDatePickerDialog extends DatePickerDialog {

    /**
     * Order in which show() lays out the spinners; each entry must be 'y', 'm' or 'd', and show()
     * reads exactly the first three entries. It is public and mutable, so it can be changed before
     * show() is called.
     */
    public final char[] ymdOrder = {'y', 'm', 'd'};

    public SpinnerDatePickerDialog(Context context,
                                   OnDateSetListener callBack, int year,
                                   int monthOfYear, int dayOfMonth) {
        super(context, THEME_HOLO_LIGHT, callBack, year, monthOfYear,
                dayOfMonth);

        // The delegate swap runs only on API 24; on every other level the picker built by super is
        // kept as it is.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // If neither the name nor a DatePicker-typed field is found, findField returns
                // null, the following get throws, and the outer catch ends the attempt.
                Field field_datePicker = findField(DatePickerDialog.class,
                        DatePicker.class, "mDatePicker");
                DatePicker datePicker = (DatePicker) field_datePicker.get(this);

                // Hidden framework classes are loaded by name; if a build lacks them, forName
                // throws ClassNotFoundException and the picker is left unchanged.
                Class delegate_class = Class.forName("android.widget.DatePicker$DatePickerDelegate");
                Field field_delegate = findField(DatePicker.class,
                        delegate_class, "mDelegate");
                Object delegate = field_delegate.get(datePicker);

                Class spinnerDelegate_class = Class
                        .forName("android.widget.DatePickerSpinnerDelegate");
                // Only a delegate that is not already the spinner one, such as the calendar
                // delegate, is replaced, so a picker that already shows spinners is left
                // untouched.
                if (delegate.getClass() != spinnerDelegate_class) {
                    Constructor spinnerDelegate_ctor = spinnerDelegate_class
                            .getDeclaredConstructor(DatePicker.class,
                                    Context.class, AttributeSet.class,
                                    int.class, int.class);
                    spinnerDelegate_ctor.setAccessible(true);
                    // Children are saved before removal so that a failed construction can restore
                    // the original layout in the same order.
                    View[] oldViews = new View[datePicker.getChildCount()];
                    for (int i = 0; i < oldViews.length; i++) {
                        oldViews[i] = datePicker.getChildAt(i);
                    }
                    // The delegate field is cleared and the children removed first, so the new
                    // delegate starts on an empty DatePicker.
                    field_delegate.set(datePicker, null);
                    datePicker.removeAllViews();
                    Object spinnerDelegate;
                    try {
                        spinnerDelegate = spinnerDelegate_ctor
                                .newInstance(datePicker, context, null,
                                        android.R.attr.datePickerStyle, 0);
                    } catch (Exception ex) {
                        // Rollback: removes anything the partial construction added, re-adds the
                        // saved children, restores the old delegate, then rethrows so the outer
                        // catch ends the attempt.
                        datePicker.removeAllViews();
                        for (View oldView : oldViews) {
                            datePicker.addView(oldView);
                        }
                        field_delegate.set(datePicker, delegate);
                        throw ex;
                    }
                    field_delegate.set(datePicker, spinnerDelegate);
                    // The new delegate starts without the dialog's date or listener, so init
                    // re-applies year, month and day and registers the dialog as the change
                    // listener; then the calendar is hidden and the spinners are shown.
                    datePicker.init(year, monthOfYear, dayOfMonth, this);
                    datePicker.setCalendarViewShown(false);
                    datePicker.setSpinnersShown(true);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the accessible declared field named expectedName on objectClass. Failing that, it
     * returns the first declared field whose type is exactly fieldClass; subtypes don't match and
     * superclass fields are not searched. It returns null if neither exists.
     */
    public final Field findField(Class objectClass, Class fieldClass,
                                 String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
        }
        // search for it if it wasn't found under the expected ivar name
        for (Field searchField : objectClass.getDeclaredFields()) {
            if (searchField.getType() == fieldClass) {
                searchField.setAccessible(true);
                return searchField;
            }
        }
        return null;
    }


    @Override
    public void show() {
        // super.show() must run first, because the spinner views are only in the window once the
        // dialog is showing; before that findViewById would find nothing.
        super.show();
        char[] ymd_order = ymdOrder;
        if (!isShowing()) {
            throw new IllegalStateException("Dialog must be showing");
        }
        try {
            // Internal framework ids are looked up by name in the system resources. getIdentifier
            // returns 0 for a missing name, findViewById then yields null, and the later
            // removeAllViews or addView throws into the catch below.
            int sdk_year = Resources.getSystem().getIdentifier("year", "id", "android");
            int sdk_month = Resources.getSystem().getIdentifier("month", "id", "android");
            int sdk_day = Resources.getSystem().getIdentifier("day", "id", "android");
            int sdk_pickers = Resources.getSystem().getIdentifier("pickers", "id", "android");
            NumberPicker year_spinner = (NumberPicker) findViewById(sdk_year);
            NumberPicker month_spinner = (NumberPicker) findViewById(sdk_month);
            NumberPicker day_spinner = (NumberPicker) findViewById(sdk_day);
            LinearLayout root_layout = (LinearLayout) findViewById(sdk_pickers);
            // Clearing the row and re-adding in ymdOrder order reorders the existing pickers. With
            // the default {'y','m','d'} the row reads year, month, day, and indexes 0, 1, 2 get
            // Next, Next, Done.
            root_layout.removeAllViews();
            for (int i = 0; i < 3; ++i) {
                switch (ymd_order[i]) {
                    case 'y':
                        root_layout.addView(year_spinner);
                        set_imeOptions(year_spinner, i);
                        break;
                    case 'm':
                        root_layout.addView(month_spinner);
                        set_imeOptions(month_spinner, i);
                        break;
                    case 'd':
                        root_layout.addView(day_spinner);
                        set_imeOptions(day_spinner, i);
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Invalid char[] ymdOrder");
                }
            }
        } catch (Exception e) {
            // Any failure is logged and printed, including an unknown order char or a ymdOrder
            // shorter than three. The dialog stays shown with whatever pickers were re-added
            // before the failure.
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Changes ime options
     *
     * @param picker the number picker
     * @param index  position of the picker in the row
     */
    public final void set_imeOptions(NumberPicker picker, int index) {
        int imeOptions;
        // Indexes 0 and 1 get Next; index 2 or above, the last place in the row, gets Done.
        if (index < 2) {
            imeOptions = EditorInfo.IME_ACTION_NEXT;
        } else {
            imeOptions = EditorInfo.IME_ACTION_DONE;
        }
        try {
            // numberpicker_input is the framework's internal id for the text field inside a
            // NumberPicker. If it is absent, findViewById returns null and setImeOptions throws
            // into the catch.
            int sdk_numberpicker_input = Resources.getSystem()
                    .getIdentifier("numberpicker_input", "id", "android");
            ((TextView) picker.findViewById(sdk_numberpicker_input))
                    .setImeOptions(imeOptions);
        } catch (Exception e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }
}
