/*
 * Shows an announcement's HTML content inside a dialog. It reads a serialized Customer from the
 * "announcement" argument, records a screen view with analytics, inflates the dialog layout, loads
 * the content into its WebView and hands that view to an AlertDialog builder.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import asia.coins.mobile.R;

import app.customer.Customer;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.segment.analytics.Analytics;

public class AnnouncementDialogFragment extends DialogFragment {
  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Callers must put a Customer under "announcement"; without it announcement is null and
    // reading its content below throws a NullPointerException.
    Customer announcement = (Customer) getArguments().getSerializable("announcement");
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    Analytics.with(getContext()).screen(null, "AnnouncementDialogFragment", null, null);

    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_announcement_dialog, null);
    WebView contentWebView = (WebView) view.findViewById(R.id.contentWebView);
    // A fixed base URL lets relative links and resources in the HTML resolve against one origin.
    contentWebView.loadDataWithBaseURL("https://wallet.example", announcement.content, "text/html", "UTF-8", "");

    builder
        .setView(view);

    return builder.create();
  }
}
