package app.ui.handlers;

import android.view.View;

import com.braletix.coinsapp.views.QRCodeTrustActivity;

/**
 * The "Verify account" button of an unverified account's QR screen: opens the verification flow.
 */
public class VerifyAccountListener implements View.OnClickListener {
    public final QRCodeTrustActivity activity;

    public VerifyAccountListener(QRCodeTrustActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openVerification();
    }
}
