package com.braletix.coinsapp.views.viewtools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The recipient field of the send and request screens: a phone number, e-mail or name, with
 * contact suggestions from whatever adapter the screen sets. Suggestions start from the first
 * character; the screens handle a picked suggestion in their item click listener.
 */
public class AutoCompleteContactTextView extends AppCompatAutoCompleteTextView {

    public AutoCompleteContactTextView(Context context) {
        super(context);
        setThreshold(1);
    }

    public AutoCompleteContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    public AutoCompleteContactTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThreshold(1);
    }

    /** A picked contact is handled by the screen, which sets the text it needs itself. */
    @Override
    protected void replaceText(CharSequence text) {
        if (getOnItemClickListener() == null) {
            super.replaceText(text);
        }
    }
}
