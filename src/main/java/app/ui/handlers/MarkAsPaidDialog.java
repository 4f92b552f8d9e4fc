/*
 * A dialog where the user enters a payment confirmation number for a buy order. onCreateDialog
 * reads the BuyOrder from the "buyOrder" argument, wraps it in the request task, and shows the
 * order's confirmation instructions and legend. The "Fully Paid" button calls submitConfirmation,
 * which stores the trimmed number on buyOrder, shows a spinner and runs the task with a
 * MarkAsPaidCallback. showError is the shared failure path, offering Try Again or Cancel. The
 * progressDialog, buyOrder and listener fields are read and changed by that callback.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import app.account.BuyOrder;
import app.account.OrderHolder;
import app.auth.tasks.PaymentRequestTask;

import androidx.fragment.app.DialogFragment;

import com.segment.analytics.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class MarkAsPaidDialog extends DialogFragment {

    /**
     * An empty marker type; MarkAsPaidCallback casts it to the PaidListener it expects.
     */
    public interface MarkAsPaidListener {}

    public Context appContext;
    public BuyOrder buyOrder;
    public OrderHolder orderRequest;
    public EditText confirmationInput;
    public PaymentRequestTask paymentService;
    public ProgressDialog progressDialog;
    public AlertDialog errorDialog;
    public MarkAsPaidListener listener;

    /**
     * Without a listener, a successful reply only closes the spinner.
     */
    public void setListener(MarkAsPaidListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.with(getContext()).screen(null, "MainActivity", null, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        appContext = getActivity().getApplicationContext();
        // The fragment must be created with a "buyOrder" argument; without arguments,
        // getArguments() returns null and this line throws.
        buyOrder = (BuyOrder) getArguments().getSerializable("buyOrder");
        orderRequest = new OrderHolder(buyOrder);
        // The task is built once per dialog creation and reused by every submitConfirmation call.
        paymentService = new PaymentRequestTask(appContext, orderRequest);

        View callView = inflater.inflate(R.layout.fragment_mark_as_paid, null);

        WebView confirmationWeb = (WebView) callView.findViewById(R.id.confirmationWebView);
        confirmationInput = (EditText) callView.findViewById(R.id.confirmationNumberText);

        confirmationWeb.loadDataWithBaseURL("", buyOrder.confirmationInstructions,
                "text/html","UTF-8", "");

        // The legend is set only when it is not null, blank or the literal text "null"; otherwise
        // the view keeps what the layout defines.
        if (buyOrder.confirmationLegend != null &&
                !buyOrder.confirmationLegend.trim().equals("") &&
                !buyOrder.confirmationLegend.trim().equals("null")) {
            TextView confirmationLegend = (TextView) callView.findViewById(R.id.confirmationLegendText);
            confirmationLegend.setText(buyOrder.confirmationLegend);
        }

        builder.setView(callView);

        // AlertDialog.Builder buttons close the dialog once their handler returns. That includes
        // the case where submitConfirmation stops early on an empty number.
        builder.setPositiveButton("Fully Paid", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitConfirmation(MarkAsPaidDialog.this);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MarkAsPaidDialog.this.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    public static void submitConfirmation(MarkAsPaidDialog dialog) {
        // Input that is empty or only spaces shows a toast and returns before any request is made.
        // Input like "  123 " is stored as "123".
        if (!dialog.confirmationInput.getText().toString().trim().equals("")) {
            dialog.buyOrder.paymentConfirmationCode = dialog.confirmationInput.getText().toString().trim();
        } else {
            Toast.makeText(dialog.getActivity(), "Enter confirmation number", Toast.LENGTH_SHORT).show();
            return;
        }

        // Any spinner left from an earlier attempt is closed first, so only one is shown.
        if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
            dialog.progressDialog.dismiss();
        }

        dialog.progressDialog = ProgressDialog.show(dialog.getActivity(), null, "Loading...");
        // The same task object is reused, so its attempt counter is reset to 1 before each run.
        dialog.paymentService.attempt = 1;
        dialog.paymentService.execute(io.reactivex.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), new MarkAsPaidCallback(dialog));
    }

    public static void showError(MarkAsPaidDialog dialog, String message) {
        // When the fragment is no longer attached, getContext() returns null and no alert is shown
        // at all.
        if (dialog.getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
            builder.setPositiveButton("Try Again", new CancelDialogClickListener(dialog));
            builder.setNegativeButton("Cancel", new DismissDialogClickListener(dialog));

            // A null or blank message falls back to the connectivity text. Otherwise it is
            // prefixed, so "Invalid code" shows as "Error: Invalid code".
            if (message != null && !message.trim().equals("")) {
                builder.setMessage("Error: " + message);
            } else {
                builder.setMessage("An error occurred while trying to send your request. Please check your internet connection");
            }

            dialog.errorDialog = builder.create();
            dialog.errorDialog.show();
        }
    }
}
