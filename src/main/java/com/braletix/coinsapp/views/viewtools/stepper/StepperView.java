/*
 * A compact integer input: minus and plus buttons around an editable number. init inflates the
 * layout and reads the minimum, initial value, maximum and step from XML attributes, defaulting to
 * 1, 1000, 999 and 20. It then wires the buttons and the text watcher and shows the initial value
 * through setValue. With those defaults, 1000 exceeds the maximum and is clamped to 999. The
 * buttons and setValue clamp to the bounds, while typed text is parsed straight into value.
 * getValue returns whichever number was stored last.
 */
package com.braletix.coinsapp.views.viewtools.stepper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import asia.coins.mobile.R;

import f.e.b.inputfilter.RangeInputFilter;

import java.text.DecimalFormat;

@SuppressWarnings("unused")
public class StepperView extends FrameLayout {
    /**
     * Inclusive bounds applied by setValue and passed to the input filter.
     */
    public int minValue;
    public int maxValue;
    public int initialValue;

    public int getValue() {
        return value;
    }

    /**
     * Shared state: the buttons, the text watcher and setValue all write it.
     */
    public int value;

    public int step;

    public ImageView minusButton;
    public ImageView plusButton;
    public EditText valueView;

    public StepperView(Context context) {
        super(context);
        init(null);
    }

    public interface OnValueChangedListener {
    }

    /**
     * Every constructor calls this. The one-argument constructor passes null attrs, so every
     * attribute takes its default.
     */
    public final void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.layout_stepper, this);

        minusButton = (ImageView) findViewById(R.id.minus);
        plusButton = (ImageView) findViewById(R.id.plus);
        valueView = (EditText) findViewById(R.id.value);

        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.StepperView);
        try {
            // Indices into the StepperView styleable array
            minValue = styledAttributes.getInt(4, 1);
            initialValue = styledAttributes.getInt(2, 1000);
            maxValue = styledAttributes.getInt(3, 999);
            step = styledAttributes.getInt(1, 20);

            styledAttributes.getInt(0, 100);

        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            styledAttributes.recycle();
        }

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(StepperView.this);

                // Example with step 20 and minimum 1: 25 becomes 5, and 15 would give -5, which
                // setValue raises to 1.
                setValue(value - step);
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(StepperView.this);
                setValue(value + step);
            }
        });

        // Built from the bounds read above, so the filter has to be installed after the attribute
        // block.
        valueView.setFilters(new InputFilter[] { new RangeInputFilter(minValue, maxValue) });
        valueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Typed text is stored without clamping. Grouping separators, as in "1,234",
                    // are accepted. Text that fails to parse, such as empty text, stores 0.
                    value = new DecimalFormat("#,###,###").parse(s.toString()).intValue();
                } catch (Exception ex) {
                    value = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Called last so the initial value goes through the clamp and the text watcher is already
        // attached.
        setValue(initialValue);
    }

    public StepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StepperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public void setOnValueChangedListener(@SuppressWarnings("UnusedParameters") OnValueChangedListener listener) {

    }

    public final void setValue(int newValue) {
        value = newValue < minValue ? minValue : newValue > maxValue ? maxValue : newValue;
        // Value is assigned before setText because setText re-enters the text watcher. 1234 is
        // shown as "1,234", which the watcher parses back to the same clamped number.
        valueView.setText(new DecimalFormat("#,###,###").format(value));
    }

    /**
     * Acts only when the number field holds focus, so tapping a button while typing closes the
     * keyboard.
     */
    public static void hideKeyboard(StepperView stepper) {
        if (stepper.valueView.hasFocus()) {
            InputMethodManager systemService = (InputMethodManager) stepper.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            systemService.hideSoftInputFromWindow(stepper.valueView.getWindowToken(), 0);
        }
    }
}
