/*
 * Shows a help dialog for the MTCN form with a close button and a tappable link. The link logs an
 * analytics action and opens TorbeTiaHelpActivity. The help type read from the fragment arguments
 * is kept in helpType and passed on to that activity, so the caller picks the help content by
 * putting "extra_type" into the arguments before showing the dialog.
 */
package app.torbetia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import app.mobile.core.account.AppSession;
import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import app.config.AppUtils;
import asia.coins.mobile.R;

import com.braletix.coinsapp.torbetia.TorbeTiaHelpActivity;

public class TorbeTiaHelpDialog extends DialogFragment {
    /**
     * Set from the arguments each time the dialog is built. It stays 0 when there are no
     * arguments, and getInt also yields 0 when the key is absent.
     */
    public int helpType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.with(getContext()).screen(null,
                "MtcnHelpDialogFragment", null,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.layout_mtcn_help, null);
        TextView learnHow = dialogLayout.findViewById(R.id.learnHow);

        if (getArguments() != null) {
            helpType = getArguments().getInt("extra_type");
        }

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Properties params = new Properties();
                params.putValue("action", "User Clicks Learn How to Send (Tooltip)");
                Analytics.with(getActivity()).track("Western Union", params, null);
                Intent intent = new Intent(getActivity(), TorbeTiaHelpActivity.class);
                // helpType is read when the link is tapped rather than when the span is built, and
                // the pin from AppSession is forwarded with it.
                intent.putExtra("extra_type", helpType);
                intent.putExtra("pin", AppSession.getInstance().pin);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        AppUtils.setLinkSpan(learnHow, R.string.western_union_receive_1_help,
                clickableSpan, R.color.deep_orange, true);

        // The close button only dismisses and logs nothing.
        dialogLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(dialogLayout);
        return builder.create();
    }
}
