/*
 * Handles the Yes button of the cancel-request dialog. It passes the chosen PaymentRequest to the
 * adapter's action listener, if one is set, and then dismisses the dialog the adapter stored in
 * cancelDialog.
 */
package app.feed;

import android.content.DialogInterface;

import com.braletix.asia.coinslibrary.paymentrequests.PaymentRequest;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final SentRequestAdapter adapter;
    public final PaymentRequest request;

    public CancelClickListener(SentRequestAdapter adapter, PaymentRequest request) {
        this.adapter = adapter;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (adapter.actionListener != null) {
            adapter.actionListener.onCancelRequest(request);
        }
        adapter.cancelDialog.dismiss();
    }
}
