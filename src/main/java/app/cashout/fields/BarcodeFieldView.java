/*
 * Inflates a layout holding an icon and a text field, then hands icon taps and finished text edits
 * to helper listener objects. Those helpers read the public listener and textChangeListener fields
 * when each event fires, so either field can be set after construction.
 */
package app.cashout.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import asia.coins.mobile.R;

public class BarcodeFieldView extends LinearLayout {

    public ImageView icon;
    public EditText textField;
    public BarcodeListener listener;
    public TextChangeListener textChangeListener;

    public BarcodeFieldView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.outlet_field_barcode, this);

        icon = findViewById(R.id.barcodeIcon);
        textField = findViewById(R.id.barcodeText);

        icon.setOnClickListener(new BarcodeIconClickListener(this));
        textField.addTextChangedListener(new BarcodeTextWatcher(this));
    }

    public void setValue(String value) {
        textField.setText(value);
        // Moves the cursor after the last character so that further typing appends to the value.
        textField.setSelection(value.length());
    }

    public String getValue() {
        return textField.getText().toString();
    }

    public void setListener(BarcodeListener listener) {
        this.listener = listener;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * Has no methods. BarcodeIconClickListener casts whatever is stored in listener to
     * BarcodeClickListener.
     */
    public interface BarcodeListener {
    }

    public interface TextChangeListener {

        void onValueChanged(String value);
    }
}
