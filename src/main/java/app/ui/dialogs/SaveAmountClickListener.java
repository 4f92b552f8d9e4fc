/*
 * On click, logs an analytics event and pushes the typed amount to the QR receive screen and the
 * stored default. It then updates the labels, regenerates the QR code and dismisses the dialog.
 */
package app.ui.dialogs;

import android.view.View;

import com.braletix.coinsapp.views.AmountCallback;
import com.braletix.coinsapp.views.QRCodeTrustActivity;

import com.segment.analytics.Properties;

public class SaveAmountClickListener implements View.OnClickListener {
    public final AmountDialogFragment fragment;

    public SaveAmountClickListener(AmountDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        AmountCallback listener;
        com.segment.analytics.Analytics analytics = com.segment.analytics.Analytics.with(this.fragment.getActivity());
        Properties properties = new Properties();
        properties.put("action", "User Clicks Save Amount");
        analytics.track("Coins QR- Receive", properties, null);
        // Without a listener nothing on the screen changes, but the dialog still closes.
        if (this.fragment.listener != null) {
            String amount = this.fragment.amountInput.getText().toString();
            listener = (AmountCallback) this.fragment.listener;
            QRCodeTrustActivity activity = listener.outer;
            activity.amount = amount;
            activity.getAppInstance().setDefaultAmount(amount);
            // Tests the value just stored, so empty input hides the amount views as remove does.
            // Unlike remove, it stores "" instead of null as the default.
            if (android.text.TextUtils.isEmpty(listener.outer.amount)) {
                listener.outer.updateAmountViews(false);
                listener.outer.instructions.setText("Scan this QR code to pay");
            } else {
                // For input "250", the amount reads "₱250" and the instructions read "Scan this QR
                // code to pay ₱250 to".
                listener.outer.updateAmountViews(true);
                String pesoSign = "\u20b1";
                listener.outer.transactionAmount.setText(pesoSign + amount);
                listener.outer.instructions.setText("Scan this QR code to pay " + pesoSign + amount + " to");
            }
            listener.outer.generateQrCode();
        }
        this.fragment.dismiss();
    }
}
