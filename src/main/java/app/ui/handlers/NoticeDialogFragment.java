/*
 * Builds an AlertDialog that shows the "message" argument as HTML with tappable links, plus a
 * Close button that dismisses it. An optional "title" argument becomes a custom title view;
 * without one the dialog has no title. A screen view is recorded with analytics each time the
 * dialog is created.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;

import androidx.fragment.app.DialogFragment;

import com.segment.analytics.Analytics;

public class NoticeDialogFragment extends DialogFragment {
  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    String message = getArguments().getString("message");
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    Analytics.with(getContext()).screen(null, "NoticeDialogFragment", null, null);

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.notice_dialog_fragment, null);

    String title = getArguments().getString("title");
    TextView titleView = (TextView) inflater.inflate(R.layout.dialog_title, null);
    // Only a null title is skipped, so an empty string still installs the custom title view with
    // blank text.
    if (title != null) {
      titleView.setText(title);
      builder.setCustomTitle(titleView);
    }

    Button closeButton = (Button) view.findViewById(R.id.closeButton);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // dismiss() on the fragment also removes it from its FragmentManager, not just the window.
        dismiss();
      }
    });

    TextView messageView = (TextView) view.findViewById(R.id.messageText);
    // Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes its link spans
    // respond to taps; without it, links would render but do nothing.
    messageView.setText(Html.fromHtml(message));
    messageView.setMovementMethod(LinkMovementMethod.getInstance());

    builder.setView(view);

    return builder.create();
  }
}
