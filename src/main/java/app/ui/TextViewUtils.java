package app.ui;

import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Text view helpers for the cards.
 */
public class TextViewUtils {

    /**
     * Sets the auto-size type (0 none, 1 uniform) with the default sizes, on every API level.
     */
    public static void setAutoSizeTextType(TextView textView, int type) {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, type);
    }
}
