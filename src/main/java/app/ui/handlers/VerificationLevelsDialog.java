/*
 * Builds an alert dialog from the verification levels layout. It records an analytics screen view
 * through Segment and styles one phrase inside the send-fund disclaimer as bold and coloured.
 * Tapping the disclaimer opens an advisory web page, and a tinted close icon dismisses the
 * fragment. The onDismiss override only defers to DialogFragment.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import asia.coins.mobile.R;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.segment.analytics.Analytics;
import app.config.AppUtils;

public class VerificationLevelsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A screen event named VerificationLevelsDialogFragment is logged every time the dialog is
        // created.
        Analytics.with(this.getContext()).screen(null, "VerificationLevelsDialogFragment", null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // The layout is inflated with a null root because AlertDialog.Builder.setView attaches it
        // later.
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_verification_levels, null);
        TextView disclaimer = view.findViewById(R.id.disclaimerText);
        // Style 1 is Typeface.BOLD.
        StyleSpan biuSpan = new StyleSpan(1);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this.getActivity(), R.color.estimate_delivery));
        String fundDisclaimer = this.getString(R.string.send_fund_disclaimer);
        String holesSpan = this.getString(R.string.send_fund_disclaimer_span);
        // The span phrase must occur inside the disclaimer; otherwise indexOf returns -1 and
        // setSpan rejects the range. For example, a 9-character phrase found at index 20 gives a
        // styled range of 20 to 29.
        int spanStart = fundDisclaimer.indexOf(holesSpan);
        int spanEnd = holesSpan.length() + spanStart;
        SpannableString spannableString = new SpannableString(fundDisclaimer);

        spannableString.setSpan(biuSpan, spanStart, spanEnd, 0);
        spannableString.setSpan(colorSpan, spanStart, spanEnd, 0);
        disclaimer.setText(spannableString);
        // The whole disclaimer text is clickable, not just the styled phrase.
        disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent with a web URI lets the system pick an app to open the
                // page.
                Intent openUrl = new Intent(Intent.ACTION_VIEW);
                openUrl.setData(Uri.parse("http://blog.example/post/115837196099/general-advisory-exercise-vigilance-regarding-investment"));
                VerificationLevelsDialog.this.getActivity().startActivity(openUrl);
            }
        });

        ImageView closeButton = view.findViewById(R.id.closeButton);
        ContextCompat.getColor(this.getActivity(), R.color.ripple);
        AppUtils.tintIcon(closeButton);
        // Closing goes through the DialogFragment's dismiss, so the fragment is removed along with
        // its dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificationLevelsDialog.this.dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
