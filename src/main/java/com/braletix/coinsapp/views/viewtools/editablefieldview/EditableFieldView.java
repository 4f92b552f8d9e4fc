package com.braletix.coinsapp.views.viewtools.editablefieldview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

/**
 * One field of an EditableFieldGroup. It holds a saved value (the field value, shown read-only)
 * and wraps the input given as its child in the layout (an EditText, or a TextView that opens a
 * picker), whose text is the edited value. In edit mode the input shows, otherwise the saved value.
 * Without an input child it makes an EditText of its own.
 */
public class EditableFieldView extends LinearLayout {

    public TextView valueText;
    public TextView inputView;
    public String fieldValue = "";
    public boolean editable;
    /** In a plain form (a group that offers no Edit/Save) the input's text is the field's value. */
    public boolean plain;

    public EditableFieldView(Context context) {
        this(context, null);
    }

    public EditableFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        valueText = new TextView(context);
        addView(valueText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditableFieldView);
        try {
            editable = typedArray.getBoolean(0, false);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findInput();
        setEditable(editable);
    }

    private TextView findInput() {
        if (inputView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != valueText && child instanceof TextView) {
                    inputView = (TextView) child;
                    break;
                }
            }
            if (inputView == null) {
                inputView = new EditText(getContext());
                addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        return inputView;
    }

    /** Edit mode shows the input, view mode shows the saved value. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        valueText.setVisibility(editable ? GONE : VISIBLE);
        findInput().setVisibility(editable ? VISIBLE : GONE);
    }

    public boolean isEditable() {
        return editable;
    }

    /** The saved value, which the input also starts from. */
    public void setFieldValue(String value) {
        fieldValue = value == null ? "" : value;
        valueText.setText(fieldValue);
        findInput().setText(fieldValue);
    }

    public String getFieldValue() {
        return plain ? getEditedFieldValue() : fieldValue;
    }

    public void setEditedFieldValue(String value) {
        findInput().setText(value);
    }

    public String getEditedFieldValue() {
        return findInput().getText().toString();
    }

    /** Whether the input differs from the saved value. */
    public boolean hasChanges() {
        return !plain && !getEditedFieldValue().equals(fieldValue);
    }

    /** Keeps the edited value as the saved value. */
    public void save() {
        setFieldValue(getEditedFieldValue());
    }

    /** Drops the edit: the input goes back to the saved value. */
    public void reset() {
        findInput().setText(fieldValue);
    }
}
