/*
 * Clickable text span in ConvertActivity that opens the user agreement page through
 * AppUtils.openUrl.
 */
package app.ui.handlers;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.braletix.coinsapp.views.ConvertActivity;

import app.config.AppUtils;

public class TermsClickableSpan extends ClickableSpan {
    public final ConvertActivity activity;

    public TermsClickableSpan(ConvertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        AppUtils.openUrl(activity, "https://examplewallet.example/user-agreement");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Keeps the paint's link color but turns the underline off, so the span reads as colored
        // text rather than a default underlined link.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
