/*
 * The constructor picks a widget from the model by checking these in order: masked, then an empty
 * type, then the named types, with anything unmatched falling back to a one-line text field. A
 * "select" field becomes a Spinner unless errorMessage equals "url". A "date" field becomes an
 * inflated layout with a read-only text and a picker dialog. setValue and getValue repeat this
 * branch order to find the widget they cast to, so all three chains must change together. Every
 * callback checks listener when it fires, so listener may be assigned after construction.
 */
package app.cashout.fields;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.cashout.enter.details.CashOutEnterEnterDetailsViewUiImpl;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Calendar;
import java.util.HashMap;

import f.e.b.a0.fb.model.IdTypeOption;
import app.datepicker.dialog.SpinnerDatePickerDialog;
import app.model.outlet.OutletField;
import app.requests.spinner.SpinnerItemAdapter;

/**
 * Builds the input view for one outlet field from its type and reports value changes under the
 * field's name. The view built here decides which casts setValue and getValue can use.
 */
public class FormFieldHolder {

    /**
     * Set only for date fields, and null for every other type.
     */
    public DatePickerDialog datePicker;
    public View view;
    public OutletField model;
    /**
     * Set only for date fields. setValue and getValue read and write the date through it rather
     * than through view.
     */
    public EditText dateText;
    /**
     * May be null; every change report checks it first.
     */
    public ChangeListener listener;

    public FormFieldHolder(final OutletField model, Context context) {
        this.model = model;

        LayoutInflater inflater = LayoutInflater.from(context);

        // The masked check comes before the type checks, so a masked field of any type gets the
        // barcode view.
        if (model.masked) {

            view = new BarcodeFieldView(context);
            ((BarcodeFieldView) view).setTextChangeListener(value -> {
                // Every callback passes the field's name and new value to the listener.
                if (listener != null) {
                    listener.onChange(model.name, value);
                }
            });

        } else if (TextUtils.isEmpty(model.type)) {

            // Covers a null or empty type. This branch must stay ahead of the equalsIgnoreCase
            // checks, which would throw on a null type.
            view = new AppCompatEditText(context);
            ((EditText) view).setLines(1);
            ((EditText) view).setMaxLines(1);
            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

            ((EditText) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onChange(model.name, s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });


        } else if (model.type.equalsIgnoreCase("text")) {

            // Same widget and reporting as the empty-type branch.
            view = new AppCompatEditText(context);
            ((EditText) view).setLines(1);
            ((EditText) view).setMaxLines(1);
            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

            ((EditText) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onChange(model.name, s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });

        } else if (model.type.equalsIgnoreCase("tel")) {

            // The phone input class brings up a phone keypad.
            view = new AppCompatEditText(context);
            ((EditText) view).setLines(1);
            ((EditText) view).setMaxLines(1);
            ((EditText) view).setInputType(InputType.TYPE_CLASS_PHONE);

            ((EditText) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onChange(model.name, s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });

        } else if (model.type.equalsIgnoreCase("number")) {

            // TYPE_CLASS_NUMBER without the signed or decimal flags admits only digits.
            view = new AppCompatEditText(context);
            ((EditText) view).setLines(1);
            ((EditText) view).setMaxLines(1);
            ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER);

            ((EditText) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onChange(model.name, s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });

        } else if (model.type.equalsIgnoreCase("email")) {

            // Email input variation on a single line.
            view = new AppCompatEditText(context);
            ((EditText) view).setLines(1);
            ((EditText) view).setMaxLines(1);
            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            ((EditText) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onChange(model.name, s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });

        } else if (model.type.equalsIgnoreCase("date")) {

            // Inflated with no parent, so the holder's owner decides where the view is attached.
            view = inflater.inflate(R.layout.outlet_field_date_picker, null);

            dateText = view.findViewById(R.id.dateText);
            // Disabling the text stops it taking focus or typing; the date can only be changed
            // through the picker opened from dateView.
            dateText.setEnabled(false);
            View dateView = view.findViewById(R.id.dateView);

            DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int selectedYear,
                                      int selectedMonth, int selectedDay) {

                    // The picker's month is zero-based, hence the +1, and the text is month first.
                    // For example, selectedMonth 0 and selectedDay 5 give "01/05/" followed by the
                    // unpadded year.
                    dateText.setText(String.format("%02d/%02d/%d", (selectedMonth + 1), selectedDay, selectedYear));

                    if (listener != null) {
                        // Reports the same formatted text that getValue later returns for this
                        // field.
                        listener.onChange(model.name, dateText.getText().toString());
                    }
                }
            };

            // The picker starts at the device's current date, taken when the holder is built.
            Calendar mcurrentDate = Calendar.getInstance();
            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            datePicker = new SpinnerDatePickerDialog(context, pickerListener, mYear, mMonth, mDay);
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A non-empty placeholder becomes the dialog title; otherwise the dialog keeps
                    // its existing title.
                    if (model.placeholder != null && !TextUtils.isEmpty(model.placeholder)) {
                        datePicker.setTitle(model.placeholder);
                    }

                    datePicker.show();
                }
            });

            // Removing the movement method and key listener also blocks cursor movement and key
            // input on the date text.
            dateText.setMovementMethod(null);
            dateText.setKeyListener(null);

        } else if (model.type.equalsIgnoreCase("select")) {

            // A select field with errorMessage "url" gets a plain text field instead of a spinner.
            // setValue and getValue notice this through their instanceof Spinner check and fall
            // through to the EditText branch.
            if (model.errorMessage != null && model.errorMessage.equals("url")) {
                view = new AppCompatEditText(context);
                ((EditText) view).setLines(1);
                ((EditText) view).setMaxLines(1);
                ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                ((EditText) view).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (listener != null) {
                            listener.onChange(model.name, s.toString());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }
                });
            } else {
                view = new Spinner(context);

                // The "(select)" option has a null key, so choosing it reports null as the value.
                IdTypeOption placeHolderOption = new IdTypeOption();

                placeHolderOption.name = "(select)";
                placeHolderOption.key = null;

                final SpinnerItemAdapter<IdTypeOption> adapter = new SpinnerItemAdapter<>(context, placeHolderOption);

                // Each option map supplies its "label" as the shown name and its "value" as the
                // key, appended in map-list order. A missing entry gives null.
                for (HashMap<String, String> option : model.options) {

                    placeHolderOption = new IdTypeOption();

                    placeHolderOption.name = option.get("label");
                    placeHolderOption.key = option.get("value");

                    adapter.items.add(placeHolderOption);
                }

                ((Spinner) view).setAdapter(adapter);

                ((Spinner) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        if (listener != null) {
                            // The spinner position i indexes adapter.items directly, so the list's
                            // order must match the positions the spinner shows.
                            listener.onChange(model.name, adapter.items.get(i).key);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

        } else {

            // Unrecognised types get the same free-text field as "text".
            view = new AppCompatEditText(context);
            ((EditText) view).setLines(1);
            ((EditText) view).setMaxLines(1);
            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

            ((EditText) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onChange(model.name, s.toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });
        }
    }


    /**
     * Writes value into the widget chosen by the same branch order as the constructor, then
     * reports whatever getValue reads back.
     */
    public void setValue(String value) {

        if (model.masked) {

            ((BarcodeFieldView) view).setValue(value);

        } else if (TextUtils.isEmpty(model.type)) {

            ((EditText) view).setText(value);

        } else if (model.type.equalsIgnoreCase("text")) {

            ((EditText) view).setText(value);

        } else if (model.type.equalsIgnoreCase("date")) {

            // Only the text changes; the picker dialog keeps its own date.
            dateText.setText(value);

        } else if (model.type.equalsIgnoreCase("select") && view instanceof Spinner) {

            Spinner spinner = (Spinner) view;
            // Linear search by key. TextUtils.equals treats two nulls as equal, so a null value
            // matches the first option whose key is null. When no key matches, the selection stays
            // as it was.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (TextUtils.equals(((IdTypeOption) spinner.getItemAtPosition(i)).key, value)) {
                    spinner.setSelection(i);
                    break;
                }
            }

        } else
            // tel
            // email
            // number
            ((EditText) view).setText(value);

        // Runs after the text is set, so getValue returns the new value.
        if (listener != null) {
            // For widgets with a text watcher, setText has already reported once, so the listener
            // can see the same value twice. For a date field, this is the only report.
            listener.onChange(model.name, getValue());
        }
    }

    /**
     * Reads from the same widget setValue writes. For a spinner this is the selected option's key,
     * which is null for "(select)".
     */
    public String getValue() {

        if (model.masked) {

            return ((BarcodeFieldView) view).getValue();

        } else if (TextUtils.isEmpty(model.type)) {

            return ((EditText) view).getText().toString();

        } else if (model.type.equalsIgnoreCase("text")) {

            return ((EditText) view).getText().toString();

        } else if (model.type.equalsIgnoreCase("date")) {

            return dateText.getText().toString();

        } else if (model.type.equalsIgnoreCase("select") && view instanceof Spinner) {

            return ((IdTypeOption) ((Spinner) view).getSelectedItem()).key;

        } else

            return ((EditText) view).getText().toString();
    }

    /**
     * Told each field's name and new value; the details screen re-checks its next button.
     */
    public interface ChangeListener {
        void onChange(String fieldName, String value);
    }
}
