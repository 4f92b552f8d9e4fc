/*
 * Clears the amount from both the dialog and the QR receive screen on click, then dismisses. With
 * a listener set, the screen's amount becomes empty and the stored default becomes null. The
 * amount views are hidden, the generic instructions return and the QR code is regenerated after
 * the reset.
 */
package app.ui.dialogs;

import android.view.View;

import com.braletix.coinsapp.views.AmountCallback;
import com.braletix.coinsapp.views.QRCodeTrustActivity;

import com.segment.analytics.Properties;

public class RemoveAmountClickListener implements View.OnClickListener {
    public final AmountDialogFragment fragment;

    public RemoveAmountClickListener(AmountDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        AmountCallback listener;
        com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this.fragment.getActivity());
        Properties properties = new Properties();
        properties.put("action", "User Clicks Remove Amount");
        analytics.track("Coins QR- Receive", properties, null);
        // Cleared before dismissing because onDismiss copies this text to the screen's
        // enteredAmount, which therefore ends up empty.
        this.fragment.amountInput.setText("");
        if (this.fragment.listener != null) {
            listener = (AmountCallback) this.fragment.listener;
            QRCodeTrustActivity activity = listener.outer;
            activity.amount = "";
            activity.getAppInstance().setDefaultAmount(null);
            listener.outer.updateAmountViews(false);
            listener.outer.instructions.setText("Scan this QR code to pay");
            listener.outer.generateQrCode();
        }
        this.fragment.dismiss();
    }
}
