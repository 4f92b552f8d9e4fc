package app.ui.dialogs;

import com.braletix.coinsapp.views.AmountCallback;

import f.r.a.t_2;

public class RemoveAmountClickListener implements android.view.View.OnClickListener {
    public final app.ui.dialogs.AmountDialogFragment fragment;

    public RemoveAmountClickListener(app.ui.dialogs.AmountDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clears the amount everywhere and always dismisses, logging the click first.
     */
    public void onClick(android.view.View widget) {
        AmountCallback listener;
        f.r.a.b_2 analytics = f.r.a.b_2.b(this.fragment.getActivity());
        t_2 properties = new t_2();
        properties.b.put("action", "User Clicks Remove Amount");
        analytics.a("Coins QR- Receive", properties, null);
        // Cleared before dismissing, so onDismiss records an empty enteredAmount.
        this.fragment.amountInput.setText("");
        if (this.fragment.listener != null) {
            listener = (AmountCallback) this.fragment.listener;
            com.braletix.coinsapp.views.QRCodeTrustActivity qRCodeTrustActivity = listener.outer;
            qRCodeTrustActivity.amount = "";
            // The holder gets null while the activity field gets an empty string.
            qRCodeTrustActivity.getAmountHolder().setAmount((java.lang.String) null);
            listener.outer.showAmount(false);
            listener.outer.payCaption.setText("Scan this QR code to pay");
            com.braletix.coinsapp.views.QRCodeTrustActivity.refreshQrCode(listener.outer);
        }
        this.fragment.dismiss();
    }
}
