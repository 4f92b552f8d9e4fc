/*
 * Bottom sheet confirming either a sent transfer or a payment request. It reads a "mode" argument
 * and fills the title and body from a serialized Transfer or a PaymentRequest, and its close
 * button gets a DismissClickListener. Any dismissal of the sheet sets RESULT_OK on the host
 * activity and finishes it.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.account.Transfer;
import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SendSuccessFragment extends BottomSheetDialogFragment {
  public TextView titleView;
  public TextView bodyView;
  public Button closeButton;
  public int mode;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Dialog dialog = getDialog();
    // getDialog() is null when the fragment is shown as an embedded view, so the show listener is
    // attached only when it runs as a dialog.
    if (dialog != null) {
      dialog.setOnShowListener(new BottomSheetShowListener(this));
    }

    View view = inflater.inflate(R.layout.fragment_send_success, container, false);
    titleView = (TextView) view.findViewById(R.id.titleText);
    bodyView = (TextView) view.findViewById(R.id.bodyText);
    closeButton = (Button) view.findViewById(R.id.closeButton);
    // A missing "mode" defaults to 0, the transfer layout.
    mode = getArguments().getInt("mode", 0);
    closeButton.setOnClickListener(new DismissClickListener(this));

    // Mode 0 shows a sent transfer, any other mode a payment request.
    if (mode == 0) {
      Transfer transfer = (Transfer) getArguments().getSerializable("transfer");
      // stripTrailingZeros can give scientific form, for example 100 becomes 1E+2, and
      // toPlainString prints it back as "100". A PBTC amount of 150.500 reads "₱150.5", and a BTC
      // amount of 0.0010 reads "BTC 0.001".
      String amount =
          (transfer.currency.equals("PBTC") ? "₱"
              : transfer.currency + " ")
              + transfer.amount.stripTrailingZeros().toPlainString();
      // The reference is preferred; the target address is used only when it is null.
      String recipient = transfer.getReference() != null ? transfer.getReference()
          : transfer.getTargetAddress();

      titleView.setText(getString(R.string.p2p_transfer_success_title, amount, recipient));
      bodyView.setText(getString(R.string.p2p_transfer_success_body, recipient));
    } else {
      PaymentRequest paymentRequest =
          (PaymentRequest) getArguments().getSerializable("paymentRequest");
      // Payment requests always get the peso sign, whatever their currency.
      String amount = ("₱")
          + paymentRequest.amount.stripTrailingZeros().toPlainString();
      // The payer's contact info stands in when no payer name is set.
      String recipient = paymentRequest.getPayerName() != null ? paymentRequest.getPayerName()
          : paymentRequest.payerContactInfo;

      titleView.setText(getString(R.string.p2p_request_success_title, amount, recipient));
      bodyView.setText(getString(R.string.p2p_request_success_body, recipient));
    }

    return view;
  }

  /**
   * Runs on each dismissal of the sheet, so the caller receives RESULT_OK; the activity check
   * skips this once the fragment is detached.
   */
  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (getActivity() != null) {
      getActivity().setResult(Activity.RESULT_OK, null);
      getActivity().finish();
    }
  }
}
